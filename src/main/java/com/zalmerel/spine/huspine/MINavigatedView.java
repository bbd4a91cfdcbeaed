/*
 * Base LinearLayout for content shown in a MINavigationView, with a navigationView reference and
 * empty appearance hooks.
 */
package com.zalmerel.spine.huspine;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

class MINavigatedView extends LinearLayout {

    public MINavigationView navigationView = null;

    public MINavigatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MINavigatedView(Context context) {
        super(context);
    }

    /**
     * Does nothing here; an override supplies the behaviour.
     */
    public void viewWillApprear(boolean animated) {

    }

    public void viewWillDiapprear(boolean animated) {

    }
}
