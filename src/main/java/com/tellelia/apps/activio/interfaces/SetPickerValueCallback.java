/*
 * Run by PickerDialog's Set button; the selected value isn't passed.
 */
package com.tellelia.apps.activio.interfaces;

public interface SetPickerValueCallback {
	public void onSetValue();
}
