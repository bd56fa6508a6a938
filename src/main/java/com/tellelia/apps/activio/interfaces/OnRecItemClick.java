package com.tellelia.apps.activio.interfaces;

/**
 * Single-method callback that receives the position of the clicked item.
 */
public interface OnRecItemClick{

	/**
	 * Called when user clicks an item
	 * @param position position of the item in the list
	 */
	public void onClick(int position);
}
