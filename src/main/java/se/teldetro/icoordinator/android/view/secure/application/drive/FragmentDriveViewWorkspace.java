/*
 * Shows a workspace as a drive view and appends a list footer that opens the smart folders root.
 * The footer's click builds a FragmentDriveViewSmartFolderRoot from this view's state, using the
 * localized title as the tag, and pushes it through the navigator.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.viewmodel.secure.application.drive.ModelDriveViewWorkspace;

public class FragmentDriveViewWorkspace extends FragmentDriveView<ModelDriveViewWorkspace> {

    private ModelDriveViewWorkspace model;

    public FragmentDriveViewWorkspace() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = new ModelDriveViewWorkspace(getActivity());
    }


    @Override
    protected void onCreateContent(LayoutInflater inflater, ViewGroup parent) {
        super.onCreateContent(inflater, parent);

        // Inflated against listFiles without attaching, because addFooterView attaches it.
        View result = inflater.inflate(R.layout.listaction_footer__smart_folders, listFiles, false);

        TextView showAll = (TextView) result.findViewById(R.id.action_smart_folders);

        showAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new view's state is a child of this workspace's state, named by the title
                // string.
                navigator().navigateTo(
                        FragmentDriveViewSmartFolderRoot.create(state(), getString(R.string.title_smart_folders))
                );
            }
        });

        listFiles.addFooterView(result);
    }

    @Override
    protected ModelDriveViewWorkspace model() {
        return model;
    }
}
