/*
 * Callbacks an announcement screen uses to report closing and the checkbox state.
 */
package com.zalmerel.spine.huspine;

public interface MIAnnounceListener {
	public void onDissmiss();
	
	//返回是否今日不在显示
	public void onNoTipToday(Boolean tip);
}
