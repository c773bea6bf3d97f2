/*
 * Renders each DataEntity in the workspace list as a row inflated from the workspace layout, with
 * its name in the row's text view.
 */
package se.teldetro.icoordinator.android.view.secure.interchange.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.util.data.DataEntity;
import se.teldetro.icoordinator.android.view.util.BaseArrayAdapter;

public class DataWorkspaceAdapter extends BaseArrayAdapter<DataEntity> {
    public DataWorkspaceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Inflates only when the list offers no view to recycle, so rows are reused while
        // scrolling.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.listaction_workspace, parent, false
            );
        } else {
            view = convertView;
        }

        DataEntity workspace = getItem(position);

        TextView textName = (TextView) view.findViewById(R.id.listaction_workspace);
        // Set on every call because a reused row still holds the name of the entity it showed
        // before.
        textName.setText(workspace.name());

        return view;
    }
}
