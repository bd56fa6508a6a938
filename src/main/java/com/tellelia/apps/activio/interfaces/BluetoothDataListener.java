package com.tellelia.apps.activio.interfaces;

/**
 * Listener for Bluetooth connect, disconnect events and received data
 */
public interface BluetoothDataListener {
	public void onConnected();
	public void onDisconnected();
	/**
	 * Two overloads, one for a single data string and one for an array of strings.
	 */
	public void onDataReceived(final String data);
	public void onDataReceived(final String[] dataArray);
	public void onDataDownloadedRecording();
	public void onDataDownloadedRecordingPreviousSession();


}
