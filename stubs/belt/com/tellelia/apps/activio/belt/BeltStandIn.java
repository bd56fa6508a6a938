// Stands in for the chest belt (the Bluetooth LE heart-rate and motion sensor with on-belt
// recording). It plays the device inside Robolectric through the Bluetooth shadows: a scan finds
// it, and it serves the Heart Rate, Device Information and belt services the app's
// BluetoothLeService reads.
package com.tellelia.apps.activio.belt;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tellelia.apps.activio.bluetooth.BluetoothLeService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The belt. {@link #install(Context)} makes it present; once the app connects it sends the heart
 * rates and motion its caller gives, records one sample per heart rate while recording is on,
 * returns the samples on download and clears them on erase.
 */
public class BeltStandIn {

    /** Model "CSP" (first 3 characters), serial "0042137" (from the 6th), as the drawer shows them. */
    public static final String NAME = "CSP1-0042137";
    public static final String ADDRESS = "00:1A:7D:DA:71:13";
    public static final String FIRMWARE = "2.3.1";

    private final BluetoothDevice device;
    private final BluetoothGattService heartRate;
    private final BluetoothGattService deviceInformation;
    private final BluetoothGattService belt;
    private final Set<UUID> notifying = new HashSet<UUID>();
    private final ByteArrayOutputStream samples = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean recording;
    private long recordingStart;

    private BeltStandIn(BluetoothDevice device) {
        this.device = device;
        heartRate = service(BluetoothLeService.HEART_RATE_SERVICE);
        heartRate.addCharacteristic(notifier(BluetoothLeService.HEART_RATE_MEASUREMENT));
        deviceInformation = service(BluetoothLeService.DEVICE_INFORMATION_SERVICE);
        BluetoothGattCharacteristic firmware = new BluetoothGattCharacteristic(BluetoothLeService.FIRMWARE_REVISION,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        firmware.setValue(FIRMWARE);
        deviceInformation.addCharacteristic(firmware);
        belt = service(BluetoothLeService.BELT_SERVICE);
        belt.addCharacteristic(notifier(BluetoothLeService.BELT_MOTION));
        belt.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.BELT_COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        belt.addCharacteristic(notifier(BluetoothLeService.BELT_RECORDED));
    }

    /**
     * Switches Bluetooth on and puts the belt in range: a scan finds it, a connection reaches it.
     * The app's bound service runs for real where robolectric.bindRealServices is set (the pom sets it).
     */
    public static BeltStandIn install(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        final BeltStandIn standIn = new BeltStandIn(device);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(NAME);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                standIn.accept(newGatt);
            }
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -55, System.nanoTime()));
        return standIn;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    public boolean isRecording() {
        return recording;
    }

    /** The samples recorded so far, one heart rate a second. */
    public byte[] getRecordedSamples() {
        return samples.toByteArray();
    }

    /** Measures a heart rate (0 = no skin contact): recorded while recording, notified when connected. */
    public void sendHeartRate(int bpm) {
        if (recording) {
            samples.write(Math.min(bpm, 255));
        }
        int contact = bpm > 0 ? 0x06 : 0x04;
        notify(BluetoothLeService.HEART_RATE_MEASUREMENT, bpm < 256
                ? new byte[]{(byte) contact, (byte) bpm}
                : new byte[]{(byte) (contact | 1), (byte) bpm, (byte) (bpm >> 8)});
    }

    /** Sends a motion packet: stride rate, step counter (uint16 little-endian), posture. */
    public void sendMotion(int strideRate, int steps, int posture) {
        notify(BluetoothLeService.BELT_MOTION,
                new byte[]{(byte) strideRate, (byte) steps, (byte) (steps >> 8), (byte) posture});
    }

    private static BluetoothGattService service(UUID uuid) {
        return new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    private static BluetoothGattCharacteristic notifier(UUID uuid) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        ch.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return ch;
    }

    /** A connection the app opened: serve the services and connect once the app has its handle. */
    private void accept(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        gatt = newGatt;
        app = shadow.getGattCallback();
        notifying.clear();
        shadow.setGattCallback(new Radio());
        for (BluetoothGattService s : new BluetoothGattService[]{heartRate, deviceInformation, belt}) {
            shadow.addDiscoverableService(s);
            for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
                if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(ch);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(ADDRESS);
            }
        });
    }

    private void notify(UUID uuid, byte[] value) {
        if (gatt == null || !shadowOf(gatt).isConnected() || !notifying.contains(uuid)) {
            return;
        }
        BluetoothGattCharacteristic ch = gatt.getService(uuid.equals(BluetoothLeService.HEART_RATE_MEASUREMENT)
                ? BluetoothLeService.HEART_RATE_SERVICE : BluetoothLeService.BELT_SERVICE).getCharacteristic(uuid);
        ch.setValue(value);
        app.onCharacteristicChanged(gatt, ch, value);
    }

    /** Carries out a command the app wrote. */
    private void command(byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        switch (value[0]) {
            case BluetoothLeService.START_RECORDING:
                recordingStart = value.length >= 5 ? (value[1] & 0xFFL) | (value[2] & 0xFFL) << 8
                        | (value[3] & 0xFFL) << 16 | (value[4] & 0xFFL) << 24 : System.currentTimeMillis() / 1000;
                recording = true;
                break;
            case BluetoothLeService.STOP_RECORDING:
                recording = false;
                break;
            case BluetoothLeService.ERASE:
                samples.reset();
                break;
            case BluetoothLeService.DOWNLOAD:
                byte[] all = samples.toByteArray();
                notify(BluetoothLeService.BELT_RECORDED, new byte[]{(byte) recordingStart, (byte) (recordingStart >> 8),
                        (byte) (recordingStart >> 16), (byte) (recordingStart >> 24), (byte) all.length, (byte) (all.length >> 8)});
                for (int i = 0; i < all.length; i += 20) {
                    notify(BluetoothLeService.BELT_RECORDED, Arrays.copyOfRange(all, i, Math.min(all.length, i + 20)));
                }
                break;
            default:
                break;
        }
    }

    /** Sits between the app's connection and its callback, as the belt's end of the link. */
    private class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (BluetoothLeService.CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                UUID uuid = descriptor.getCharacteristic().getUuid();
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifying.add(uuid);
                } else {
                    notifying.remove(uuid);
                }
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            app.onCharacteristicRead(g, ch, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            app.onCharacteristicRead(g, ch, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            if (BluetoothLeService.BELT_COMMAND.equals(ch.getUuid())) {
                command(ch.getValue());
            }
            app.onCharacteristicWrite(g, ch, status);
        }
    }
}
