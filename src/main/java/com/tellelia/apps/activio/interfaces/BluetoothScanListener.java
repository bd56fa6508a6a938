package com.tellelia.apps.activio.interfaces;

/**
 * Listener for Bluetooth scanning
 */
public interface BluetoothScanListener {
	/**
	 * Scan completion and scan failure are reported through separate callbacks.
	 */
	public void onScanFinished();
	public void onScanError();
}
