/*
 * Package-private callback reporting the position whose accessory button was clicked.
 */
package com.zalmerel.spine.huspine;

interface MIAccessoryButtonListener {
	public void onClick(int position);
}
