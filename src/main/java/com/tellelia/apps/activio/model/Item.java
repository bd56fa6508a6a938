package com.tellelia.apps.activio.model;

/**
 * Base type for list items. Can be either sections
 * or entries.
 */
public interface Item {
	/**
	 * The type comment says an item is one or the other, so these two should not both return true.
	 */
	public boolean isSection();
	public boolean isEntry();
}
