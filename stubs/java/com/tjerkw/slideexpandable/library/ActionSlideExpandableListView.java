// Stand-in for the slide-expandable ListView library: rows whose detail view a toggle shows or hides.
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.util.HashSet;
import java.util.Set;

/** A ListView whose rows have a toggle view that shows or hides an expandable view, without animation. */
public class ActionSlideExpandableListView extends ListView {

    public ActionSlideExpandableListView(Context context) {
        super(context);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Wraps the adapter so that in each row the view with expandableId is shown only while its
     * position is expanded, and a click on the view with toggleId flips that position.
     */
    public void setAdapter(ListAdapter adapter, int toggleId, int expandableId) {
        super.setAdapter(new ExpandableAdapter(adapter, toggleId, expandableId));
    }

    /** Delegates to the inner adapter and fixes up the toggle and expandable views of each row. */
    private static final class ExpandableAdapter extends BaseAdapter {
        private final ListAdapter inner;
        private final int toggleId;
        private final int expandableId;
        private final Set<Integer> expanded = new HashSet<>();

        ExpandableAdapter(ListAdapter inner, int toggleId, int expandableId) {
            this.inner = inner;
            this.toggleId = toggleId;
            this.expandableId = expandableId;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = inner.getView(position, convertView, parent);
            if (row == null) {
                return null;
            }
            final View expandable = row.findViewById(expandableId);
            if (expandable != null) {
                expandable.setVisibility(expanded.contains(position) ? View.VISIBLE : View.GONE);
            }
            View toggle = row.findViewById(toggleId);
            if (toggle != null) {
                toggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Several rows can be open at once here, since opening one never collapses
                        // another; the library's adapter collapses the previously opened row when
                        // a new one opens.
                        boolean open = !expanded.remove(position);
                        if (open) {
                            expanded.add(position);
                        }
                        if (expandable != null) {
                            // Visibility switches at once here, while the library animates the
                            // expandable view's height as it opens or closes.
                            expandable.setVisibility(open ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
            return row;
        }
    }
}
