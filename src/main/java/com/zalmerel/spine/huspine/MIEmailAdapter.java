/*
 * Suggests email addresses for an autocomplete field. Its filter splits the typed text at the
 * first '@' and joins the name with every provider that starts with the typed domain part. It then
 * publishes that list as the adapter's whole contents.
 */
package com.zalmerel.spine.huspine;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes typed text with each email provider: "bob" gives bob@gmail.com, bob@hotmail.com, and
 * "bob@h" only the providers that start with "@h".
 */
class MIEmailAdapter extends ArrayAdapter<String> {

	private final ArrayList<String> providers;

	public MIEmailAdapter(Context context, int resource, ArrayList<String> providers) {
		// Starts empty; only the filter fills it.
		super(context, resource, new ArrayList<String>());
		this.providers = providers;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<String> suggestions = new ArrayList<String>();
				// Null or empty text gives no suggestions, which clears the list.
				if (constraint != null && constraint.length() > 0) {
					String typed = constraint.toString();
					int at = typed.indexOf('@');
					String name = at < 0 ? typed : typed.substring(0, at);
					// Without an '@' the domain is "", which every provider starts with, so "bob"
					// gets all of them; "bob@h" gives the domain "@h".
					String domain = at < 0 ? "" : typed.substring(at);
					for (String provider : providers) {
						if (provider.startsWith(domain)) {
							suggestions.add(name + provider);
						}
					}
				}
				FilterResults results = new FilterResults();
				results.values = suggestions;
				results.count = suggestions.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				clear();
				addAll((List<String>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
