/*
 * Runs one Bluetooth LE scan. startDiscovery clears the found list, schedules stopScan for
 * SCAN_PERIOD later and starts the platform scanner, whose callbacks add each device once by
 * address. finish is where every path ends: the timeout, a scan failure, a missing or disabled
 * adapter, or a SecurityException. It cancels the pending timeout, stops the scanner and posts
 * onScanFinished or onScanError to the main thread. The scan callbacks and getListOfDevices share
 * the devices list, so both lock it, and callers get a copy.
 */
package com.tellelia.apps.activio.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tellelia.apps.activio.interfaces.BluetoothScanListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for Bluetooth LE devices for SCAN_PERIOD and collects those found, then reports
 * onScanFinished (or onScanError) on the main thread.
 */
public class BluetoothLeScan {

    /** How long a scan runs, in milliseconds. */
    public static final long SCAN_PERIOD = 5000;

    private final Context context;
    private final BluetoothScanListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            add(result.getDevice());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                add(result.getDevice());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            finish(false);
        }
    };

    private final Runnable stopScan = new Runnable() {
        @Override
        public void run() {
            finish(true);
        }
    };

    public BluetoothLeScan(Context context, BluetoothScanListener listener) {
        // The application context is kept, so the scan does not hold a reference to the screen
        // that started it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    public void startDiscovery() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // When Bluetooth is off or absent, scanner stays null, so finish reports an error and
        // skips stopScan.
        scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            finish(false);
            return;
        }
        synchronized (devices) {
            devices.clear();
        }
        // The timeout is posted before startScan, so the finish called on a SecurityException can
        // still cancel it.
        handler.postDelayed(stopScan, SCAN_PERIOD);
        try {
            scanner.startScan(scanCallback);
        } catch (SecurityException e) {
            finish(false);
        }
    }

    /** The devices found, each once, in the order found. */
    public List<BluetoothDevice> getListOfDevices() {
        synchronized (devices) {
            return new ArrayList<BluetoothDevice>(devices);
        }
    }

    private void add(BluetoothDevice device) {
        synchronized (devices) {
            // Duplicates are matched by address: three results from one belt leave one entry.
            for (BluetoothDevice d : devices) {
                if (d.getAddress().equals(device.getAddress())) {
                    return;
                }
            }
            devices.add(device);
        }
    }

    private void finish(final boolean found) {
        // Cancelling the timeout keeps an earlier failure from being followed by a second report,
        // onScanFinished after onScanError.
        handler.removeCallbacks(stopScan);
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (RuntimeException e) {
                // Bluetooth was switched off meanwhile
            }
        }
        // Posting runs the listener on the main thread even when finish is called from a scanner
        // callback thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (found) {
                    listener.onScanFinished();
                } else {
                    listener.onScanError();
                }
            }
        });
    }
}
