/*
 * Animator listener that, when an animation ends, shows the selector activity's progress view if
 * show is true and sets it to GONE otherwise; show is fixed at construction.
 */
package com.zalmerel.spine.huspine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ProgressViewVisibilityListener extends AnimatorListenerAdapter {
    final MISelectorActivity activity;
    final boolean show;

    ProgressViewVisibilityListener(final MISelectorActivity activity, final boolean show) {
        this.activity = activity;
        this.show = show;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        activity.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
