/*
 * Backs a dropdown of map entries, each row showing the entry's "display" text and an icon chosen
 * from its "identifier". The constructor hands the same list to ArrayAdapter and keeps it as
 * items, so clear() and add() in the filter rewrite items in place. itemsAll is a snapshot that
 * reloadData takes and the filter copies back from, so callers changing items should call
 * reloadData afterwards. Closed rows hide the accessory button; drop-down rows show it when a
 * listener is set and there are two or more entries, and report the row position on click.
 */
package com.zalmerel.spine.huspine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmerel.spine.huvendor.MIUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

class MIDropdownAdapter extends ArrayAdapter<Map> {

    public ArrayList<Map> items;
    /**
     * The filter's only source; entries added to items since the last reloadData are dropped from
     * items when a filter pass publishes.
     */
    private ArrayList<Map> itemsAll;
    public int dropdownWidth;

    public MIAccessoryButtonListener accessoryButtonListener;

    private int viewResourceId;

    Filter nameFilter = new Filter() {
        // The "display" value is the text that stands for a chosen suggestion.
        public String convertResultToString(Object resultValue) {
            return (String) ((Map) resultValue).get("display");
        }
        // Every item is offered regardless of the typed constraint. Each pass fills a list of its
        // own, since the last pass's list may still be being published on the main thread.
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<Map> suggestions = new ArrayList<Map>();
            for (Iterator it = itemsAll.iterator(); it.hasNext(); ) {
                Map map = (Map) it.next();
                suggestions.add(map);
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = suggestions;
            filterResults.count = suggestions.size();
            return filterResults;
        }
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Map> filteredList = (ArrayList<Map>) results.values;
            // An empty result leaves the shown list as it is; otherwise items is emptied and
            // refilled in itemsAll order before views refresh.
            if(results != null && results.count > 0) {
                clear();
                for (Map p : filteredList) {
                    add(p);
                }
                notifyDataSetChanged();
            }
        }
    };

    public MIDropdownAdapter(Context context, int resource, int textViewResourceId, ArrayList<Map> objects) {
        super(context, resource, textViewResourceId, objects);
        this.items = objects;
        this.viewResourceId = resource;
        reloadData();
    }

    public void reloadData() {
        // Shallow copy: the list is new but the maps are shared, so an edit inside a map shows in
        // both lists.
        itemsAll = (ArrayList<Map>) items.clone();
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
        }
        // Reads items, the list the adapter displays, so position matches the contents after
        // filtering.
        Map o = items.get(position);
        ImageView mispine_accessoryButton = v.findViewById(MIUtils.getResourceIdByName(getContext().getPackageName(), "id", "mispine_accessoryButton"));
        if (o != null) {
            TextView mispine_titleLabel = v.findViewById(MIUtils.getResourceIdByName(getContext().getPackageName(), "id", "mispine_titleLabel"));
            ImageView mispine_imageView = v.findViewById(MIUtils.getResourceIdByName(getContext().getPackageName(), "id", "mispine_imageView"));
            mispine_titleLabel.setText(((String) o.get("display")));
            final String identifier = ((String) o.get("identifier"));
            // The drawable is looked up by a built name, e.g. identifier "Card" gives
            // "mispine_icon_card".
            int resId = MIUtils.getResourceIdByName(getContext().getPackageName(), "drawable", "mispine_icon_" + identifier.toLowerCase());
            mispine_imageView.setImageResource(resId);
            // Rows in the closed view never show the button; the listener check below also covers
            // a null entry.
            mispine_accessoryButton.setVisibility(View.GONE);
        }
        if (accessoryButtonListener == null) {
            mispine_accessoryButton.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
        }
        ImageView mispine_accessoryButton = v.findViewById(MIUtils.getResourceIdByName(getContext().getPackageName(), "id", "mispine_accessoryButton"));
        Map o = items.get(position);
        if (o != null) {
            TextView mispine_titleLabel = v.findViewById(MIUtils.getResourceIdByName(getContext().getPackageName(), "id", "mispine_titleLabel"));
            ImageView mispine_imageView = v.findViewById(MIUtils.getResourceIdByName(getContext().getPackageName(), "id", "mispine_imageView"));
            mispine_titleLabel.setText(((String) o.get("display")));
            final String identifier = ((String) o.get("identifier"));
            int resId = MIUtils.getResourceIdByName(getContext().getPackageName(), "drawable", "mispine_icon_" + identifier.toLowerCase());
            mispine_imageView.setImageResource(resId);
            // The listener is read at click time rather than when the row is bound, so one set
            // later still receives the position.
            mispine_accessoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (accessoryButtonListener != null) {
                        accessoryButtonListener.onClick(position);
                    }
                }
            });
            // A single entry gets no button; two or more show it unless the listener check below
            // hides it.
            if (items.size() > 1) {
                mispine_accessoryButton.setVisibility(View.VISIBLE);
            } else {
                mispine_accessoryButton.setVisibility(View.GONE);
            }
        }
        // Runs after the size check, so a missing listener hides the button even for a multi-entry
        // list or a null entry.
        if (accessoryButtonListener == null) {
            mispine_accessoryButton.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        // Replaces ArrayAdapter's own filter with one that ignores the typed text.
        return nameFilter;
    }
}
