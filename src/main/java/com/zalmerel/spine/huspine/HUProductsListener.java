package com.zalmerel.spine.huspine;

import java.util.List;

/**
 * Display HU products in your App. The payment transcation can be triggered when user click a specific hu product
 */
public interface HUProductsListener {

	/**
	 * Called when the products have been retrieved.
	 * @param products a List of products
	 */
	public void onGetProducts(List products);
	
}
