/*
 * Animator listener that, when an animation ends, sets the selector activity's list view to GONE
 * if show is true and to VISIBLE if it is false, the reverse of the progress view listener.
 */
package com.zalmerel.spine.huspine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ListViewVisibilityListener extends AnimatorListenerAdapter {
	final MISelectorActivity activity;
	final boolean show;

	ListViewVisibilityListener(final MISelectorActivity activity, final boolean show) {
		this.activity = activity;
		this.show = show;
	}

	@Override
	public void onAnimationEnd(final Animator animation) {
		activity.mListView.setVisibility(show ? View.GONE : View.VISIBLE);
	}
}
