/*
 * Builds list rows for data files, dimming and disabling any row whose entry a filter rejects, and
 * can give each row a more menu with info, move, copy, rename and delete actions. A Builder
 * collects the filter, the listeners and the menu flag, and build() passes itself to the
 * package-private constructor. When the menu is enabled, the constructor copies the menu listeners
 * into one MoreMenu that every row shares. getView binds the icon, the name and the tap handling,
 * and makes the more button toggle that shared menu. MoreMenu records which row is showing it, so
 * at most one row has the menu open.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.util.data.DataEntityType;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.android.view.util.BaseArrayAdapter;
import se.teldetro.icoordinator.android.view.util.TextViewUtils;

public class DataFileAdapter extends BaseArrayAdapter<DataFile> {

    /**
     * Decides for each item whether its row is enabled; after Builder.build() it is never null.
     */
    private final Filter filter;
    /**
     * Read when a name is tapped rather than when the row is bound, so replacing it affects rows
     * already on screen; when it is null, taps do nothing.
     */
    OnEntryClickListener clickListenerEntry;
    /**
     * Null when the menu was not enabled in the builder; getView then hides every more button.
     */
    final MoreMenu moreMenu;

    /**
     * Listeners are copied from the builder once, here, so builder setters called afterwards do
     * not reach this adapter.
     */
    DataFileAdapter(@NonNull Builder builder) {
        super(builder.context);
        clickListenerEntry = builder.clickListenerEntry;
        filter = builder.filter;
        if (builder.isMenuEnabled) {
            moreMenu = new MoreMenu(getContext());
            moreMenu.clickListenerInfo = builder.clickListenerInfo;
            moreMenu.clickListenerMove = builder.clickListenerMove;
            moreMenu.clickListenerCopy = builder.clickListenerCopy;
            moreMenu.clickListenerRename = builder.clickListenerRename;
            moreMenu.clickListenerDelete = builder.clickListenerDelete;
        } else {
            moreMenu = null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View rowView;
        // A null convertView means no recycled row is available, so a new one is inflated;
        // otherwise the old row is rebound to the new position.
        if (convertView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.listaction_file, parent, false);
        } else {
            rowView = convertView;
        }
        final DataFile item = getItem(position);
        // A reused row first closes the menu it showed for its previous item.
        if (moreMenu != null && rowView == moreMenu.viewMenuOwner) {
            moreMenu.setVisibility(rowView, item, false);
        }
        // A disabled row stays visible at one third opacity, and its name view is disabled so it
        // does not fire its click listener.
        boolean enabled = isEnabled(position);
        TextView textViewItemName = (TextView) rowView.findViewById(R.id.listaction_text);
        TextViewUtils.setStartIconTo(textViewItemName, MediaIconResolver.fromDataEntity(item));
        textViewItemName.setText(item.name());
        textViewItemName.setEnabled(enabled);
        textViewItemName.setAlpha(enabled ? 1.f : 0.33f);
        // A new listener is set on every bind, so a recycled row reports its current item rather
        // than the one it showed before.
        textViewItemName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerEntry != null) {
                    clickListenerEntry.onEntryClick(item);
                }
            }
        });
        View viewItemMore = rowView.findViewById(R.id.button_more);
        // The more button shows only on enabled rows, only when the menu exists, and never for
        // smart folders; otherwise GONE hides it and frees its space.
        if (enabled && moreMenu != null && item.token().entityType() != DataEntityType.SMART_FOLDER) {
            viewItemMore.setVisibility(View.VISIBLE);
            viewItemMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreMenu.toggleVisibility(rowView, item);
                }
            });
        } else {
            viewItemMore.setVisibility(View.GONE);
        }
        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Delegates to the filter, so rows the filter rejects report themselves as disabled.
        return filter.test(getItem(position));
    }

    public interface Filter {
        boolean test(DataFile entry);
    }

    public interface OnEntryClickListener {

        void onEntryClick(DataFile entry);
    }

    /**
     * Every setting is optional: unset listeners stay null and are skipped at click time, and the
     * menu stays off unless setMenuEnabled(true) is called.
     */
    public static class Builder {

        final Context context;
        boolean isMenuEnabled = false;
        Filter filter = null;
        OnEntryClickListener clickListenerEntry;
        OnEntryClickListener clickListenerInfo;
        OnEntryClickListener clickListenerMove;
        OnEntryClickListener clickListenerCopy;
        OnEntryClickListener clickListenerRename;
        OnEntryClickListener clickListenerDelete;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setMenuEnabled(boolean menuEnabled) {
            isMenuEnabled = menuEnabled;
            return this;
        }

        public Builder setFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        public Builder setOnEntryClickListener(OnEntryClickListener clickListener) {
            this.clickListenerEntry = clickListener;
            return this;
        }

        public Builder setOnMenuInfoClickListener(OnEntryClickListener clickListenerInfo) {
            this.clickListenerInfo = clickListenerInfo;
            return this;
        }

        public Builder setOnMenuMoveClickListener(OnEntryClickListener clickListenerMove) {
            this.clickListenerMove = clickListenerMove;
            return this;
        }

        public Builder setOnMenuCopyClickListener(OnEntryClickListener clickListenerCopy) {
            this.clickListenerCopy = clickListenerCopy;
            return this;
        }

        public Builder setOnMenuRenameClickListener(OnEntryClickListener clickListenerRename) {
            this.clickListenerRename = clickListenerRename;
            return this;
        }

        public Builder setOnMenuDeleteClickListener(OnEntryClickListener clickListenerDelete) {
            this.clickListenerDelete = clickListenerDelete;
            return this;
        }

        public DataFileAdapter build() {
            // A missing filter becomes one that accepts every entry, so isEnabled never calls test
            // on null.
            if (filter == null) {
                filter = new Filter() {
                    @Override
                    public boolean test(DataFile entry) {
                        return true;
                    }
                };
            }
            return new DataFileAdapter(this);
        }
    }

    /**
     * Holds one menu view that moves between rows; viewMenuOwner is the row showing it, or null
     * when the menu is closed.
     */
    static class MoreMenu {

        private ViewGroup groupMenu = null;
        private View viewMenuOwner = null;
        public OnEntryClickListener clickListenerInfo = null,
                clickListenerMove = null,
                clickListenerRename = null,
                clickListenerDelete = null,
                clickListenerCopy = null;

        private final Context context;

        MoreMenu(Context context) {
            this.context = context;
        }

        public void toggleVisibility(View view, DataFile entry) {
            // Tapping another row's button first closes the current owner, which empties its
            // group_more and detaches the shared menu before the menu is added to the new row;
            // tapping the owner's button again just closes it.
            if (view != viewMenuOwner) {
                if (viewMenuOwner != null) setVisibility(viewMenuOwner, entry, false);
                setVisibility(view, entry, true);
            } else {
                setVisibility(view, entry, false);
            }
        }

        public void setVisibility(final View view, final DataFile entry, boolean visible) {
            // Ownership is set before the views change, so the action handlers below, which call
            // back here with false, clear it.
            viewMenuOwner = (visible) ? view : null;
            view.findViewById(R.id.button_more).setSelected(visible);
            ViewGroup groupRoot = (ViewGroup) view.findViewById(R.id.group_more);
            if (visible) {
                // The menu is inflated on the first show and reused after that; groupRoot is
                // passed only for layout parameters, with attach set to false.
                if (groupMenu == null) {
                    groupMenu = (ViewGroup) LayoutInflater.from(context)
                            .inflate(R.layout.listaction_file_menu, groupRoot, false);
                }
                // Handlers are set again on every show so they capture this row's entry and view;
                // each one calls its listener, if set, and then closes the menu.
                groupMenu.findViewById(R.id.action_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListenerInfo != null) clickListenerInfo.onEntryClick(entry);
                        setVisibility(view, entry, false);
                    }
                });
                groupMenu.findViewById(R.id.action_move).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListenerMove != null) clickListenerMove.onEntryClick(entry);
                        setVisibility(view, entry, false);
                    }
                });
                groupMenu.findViewById(R.id.action_copy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListenerCopy != null) clickListenerCopy.onEntryClick(entry);
                        setVisibility(view, entry, false);
                    }
                });
                groupMenu.findViewById(R.id.action_rename).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListenerRename != null) clickListenerRename.onEntryClick(entry);
                        setVisibility(view, entry, false);
                    }
                });
                groupMenu.findViewById(R.id.action_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListenerDelete != null) clickListenerDelete.onEntryClick(entry);
                        setVisibility(view, entry, false);
                    }
                });
                groupRoot.addView(groupMenu);
            } else {
                // Removing all children detaches the shared menu, so a later addView on another
                // row can take it.
                groupRoot.removeAllViews();
            }
            groupRoot.setVisibility((visible) ? View.VISIBLE : View.GONE);
        }
    }
}
