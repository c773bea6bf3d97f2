package se.teldetro.icoordinator.core.collection;

import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.util.StringUtils;

/**
 * Domain model of a group, a subject that permissions can be granted to.
 *
 */
public class Group extends Entity
{
    private String name;

    @Override
    public String name()
    {
        return StringUtils.ensureString(this.name);
    }
}
