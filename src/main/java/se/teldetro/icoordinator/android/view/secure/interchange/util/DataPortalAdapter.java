/*
 * Renders each DataPortal in a list as a row inflated from the portal layout, with its name in the
 * row's text view.
 */
package se.teldetro.icoordinator.android.view.secure.interchange.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.util.data.DataPortal;
import se.teldetro.icoordinator.android.view.util.BaseArrayAdapter;

public class DataPortalAdapter extends BaseArrayAdapter<DataPortal> {
    public DataPortalAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Inflates a new row only when the list has none to reuse; otherwise the recycled view is
        // refilled.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.listaction_portal, parent, false
            );
        } else {
            view = convertView;
        }

        DataPortal portal = getItem(position);

        TextView textName = (TextView) view.findViewById(R.id.listaction_portal);
        // A recycled row may still show an earlier portal's name, so the text is set on every
        // call.
        textName.setText(portal.name());

        return view;
    }
}
