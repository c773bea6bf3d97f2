/*
 * Covers meta fields owned by a portal and their use on files. It creates a list field with
 * options, renames it keeping its id and deletes it. It then adds, changes and deletes a value of
 * an existing field on a file. The second test makes a smart folder whose files are chosen by a
 * criterion on a meta field, and checks the folder's files after each change to that criterion.
 */
package se.teldetro.icoordinator.core.collection.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static se.teldetro.icoordinator.core.StandInCore.named;
import static se.teldetro.icoordinator.core.StandInCore.root;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.core.Session;
import se.teldetro.icoordinator.core.StandInCore;
import se.teldetro.icoordinator.core.collection.Portal;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;

@RunWith(RobolectricTestRunner.class)
public class MetaFieldsTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void metaFieldsAndTheirValuesOnAFile() {
        Session session = StandInCore.owner();
        Workspace projects = StandInCore.projects(session);
        MetaFields.Owned fields = named(session.portals().get().await(), "Teldetro").metaFields();
        // The type is given as "list" with two options, which are expected back in the order
        // added.
        MetaField priority = fields.creator().name("Priority").type("list").addOption("low").addOption("high")
                .submit().await();
        assertEquals(Arrays.asList("low", "high"), priority.options());
        // Renaming keeps the id, so the lookup by the new name below finds the same field.
        assertEquals(priority.id(), priority.updater().name("Urgency").submit().await().id());
        assertEquals(priority.id(), named(fields.get(OffsetLimit.EVERYTHING).await(), "Urgency").id());
        // The field is deleted through the object created before the rename; afterwards no field
        // named Urgency is listed.
        priority.delete().await();
        assertNull(named(fields.get(OffsetLimit.EVERYTHING).await(), "Urgency"));

        // Status is expected to exist already, unlike Priority, which this test made.
        MetaField status = named(fields.get(OffsetLimit.EVERYTHING).await(), "Status");
        MetaFieldValues.Cached values = root(projects, "data.xyz").metaFieldsValues();
        assertTrue(values.get().await().entries().isEmpty());
        // The file starts with no values; creatorFor ties the new value to the Status field.
        MetaFieldValue added = values.creatorFor(status).value("draft").submit().await();
        added.updater().value("approved").submit().await();
        // The listed value reports its field by name and carries the last value set, approved.
        MetaFieldValue listed = values.get().await().entries().get(0);
        assertEquals("Status", listed.metaField().name());
        assertEquals("approved", listed.value());
        listed.delete().await();
        assertTrue(values.get().await().entries().isEmpty());
    }

    @Test
    public void smartFolderAndItsCriteria() {
        Session session = StandInCore.owner();
        Workspace projects = StandInCore.projects(session);
        Portal teldetro = named(session.portals().get().await(), "Teldetro");
        MetaField status = named(teldetro.metaFields().get(OffsetLimit.EVERYTHING).await(), "Status");
        SmartFolder drafts = projects.smartFolders().creator().name("Drafts").submit().await();
        // The smart folder is expected at the workspace root among the files, under the same id.
        assertEquals(drafts.id(), root(projects, "Drafts").id());

        MetaFieldCriteria.Owned criteria = drafts.metaFieldsCriteria();
        // With the condition eq draft, plan.docx is expected as the first file.
        MetaFieldCriterion draft = criteria.creatorFor(status).conditionType("eq").value("draft").submit().await();
        assertEquals("plan.docx", drafts.files(OffsetLimit.EVERYTHING).await().entries().get(0).name());
        // Changing the condition to ne approved is expected to still select plan.docx.
        draft.updater().conditionType("ne").value("approved").submit().await();
        assertEquals("ne", criteria.get().await().entries().get(0).conditionType());
        assertEquals("plan.docx", drafts.files(OffsetLimit.EVERYTHING).await().entries().get(0).name());

        draft.delete().await();
        assertTrue(criteria.get().await().entries().isEmpty());
        // With its only criterion deleted, the folder is expected to list no files.
        assertTrue(drafts.files(OffsetLimit.EVERYTHING).await().entries().isEmpty());
    }
}
