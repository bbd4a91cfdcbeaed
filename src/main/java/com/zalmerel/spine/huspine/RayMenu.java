package com.zalmerel.spine.huspine;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Floating menu: a 72 px control that shows and hides its items, 96 px each, in a row beside it.
 */
class RayMenu extends RelativeLayout {

	private final Button control;
	private final LinearLayout items;

	public RayMenu(Context context) {
		super(context);
		control = new Button(context);
		// A view needs an id to serve as the RIGHT_OF anchor for the items row.
		control.setId(View.generateViewId());
		control.setText("Menu");
		addView(control, new RelativeLayout.LayoutParams(72, RelativeLayout.LayoutParams.MATCH_PARENT));

		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.HORIZONTAL);
		// The row starts folded, and the control's click toggles it.
		items.setVisibility(View.GONE);
		RelativeLayout.LayoutParams itemsParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		itemsParams.addRule(RelativeLayout.RIGHT_OF, control.getId());
		// The row is added after the control, so the control is child 0 and the row child 1; tests
		// rely on this order.
		addView(items, itemsParams);

		control.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				items.setVisibility(items.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	/** A tap on an item folds the row, then runs the item's listener. */
	public void addItem(View item, final OnClickListener listener) {
		items.addView(item, new LinearLayout.LayoutParams(96, LinearLayout.LayoutParams.MATCH_PARENT));
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is folded before the listener runs, so it is already hidden when the
				// listener opens a dialog or screen.
				items.setVisibility(View.GONE);
				listener.onClick(v);
			}
		});
	}
}
