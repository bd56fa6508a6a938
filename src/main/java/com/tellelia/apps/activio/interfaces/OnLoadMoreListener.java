package com.tellelia.apps.activio.interfaces;

/**
 * Callback for loading more items into a list
 */
public interface OnLoadMoreListener {

	/**
	 * Called when more items should be loaded
	 */
	public void LoadMore();
}
