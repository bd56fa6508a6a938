package com.tellelia.apps.activio.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.tellelia.apps.activio.model.CSPSensorData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Service that holds the GATT connection to the belt: it enables the heart-rate and motion
 * notifications, reads the firmware revision and carries the recording commands. Bound by
 * BluetoothDataManager, to which it reports everything it receives.
 */
public class BluetoothLeService extends Service {

    /** Standard Heart Rate service, its Heart Rate Measurement and the Client Characteristic Configuration. */
    public static final UUID HEART_RATE_SERVICE = uuid16(0x180D);
    public static final UUID HEART_RATE_MEASUREMENT = uuid16(0x2A37);
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = uuid16(0x2902);
    /** Standard Device Information service and its Firmware Revision String. */
    public static final UUID DEVICE_INFORMATION_SERVICE = uuid16(0x180A);
    public static final UUID FIRMWARE_REVISION = uuid16(0x2A26);

    /**
     * The belt's own service. MOTION notifies 4-byte packets as CSPSensorData reads them. COMMAND
     * takes one command byte (START_RECORDING is followed by the start time in epoch seconds,
     * uint32 little-endian). After DOWNLOAD, RECORDED notifies a 6-byte header (start time uint32 LE,
     * sample count uint16 LE) and then the samples, one heart rate byte per second. A belt without
     * COMMAND cannot record (an old belt).
     */
    public static final UUID BELT_SERVICE = UUID.fromString("c5a40000-7d31-4b8f-9e62-1f0a5d3b2e10");
    public static final UUID BELT_MOTION = UUID.fromString("c5a40001-7d31-4b8f-9e62-1f0a5d3b2e10");
    public static final UUID BELT_COMMAND = UUID.fromString("c5a40002-7d31-4b8f-9e62-1f0a5d3b2e10");
    public static final UUID BELT_RECORDED = UUID.fromString("c5a40003-7d31-4b8f-9e62-1f0a5d3b2e10");
    public static final byte START_RECORDING = 1;
    public static final byte STOP_RECORDING = 2;
    public static final byte ERASE = 3;
    public static final byte DOWNLOAD = 4;

    private final IBinder binder = new LocalBinder();
    private final LinkedList<Runnable> operations = new LinkedList<Runnable>();
    private final CSPSensorData motion = new CSPSensorData();
    private BluetoothDataManager manager;
    private BluetoothGatt gatt;
    private String address;
    private boolean connected;
    private boolean busy;
    private ByteArrayOutputStream download;
    private long downloadStart;
    private int downloadCount;

    /** Binder handing the service to BluetoothDataManager. */
    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private static UUID uuid16(int shortUuid) {
        return new UUID((long) shortUuid << 32 | 0x1000L, 0x800000805f9b34fbL);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return false;
    }

    void setManager(BluetoothDataManager manager) {
        this.manager = manager;
    }

    /** Connects to the device at the address; does nothing while already connected or connecting to it. */
    synchronized boolean connect(String deviceAddress) {
        if (deviceAddress == null) {
            return false;
        }
        if (gatt != null && deviceAddress.equals(address)) {
            return true;
        }
        close();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            return false;
        }
        address = deviceAddress;
        BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
        // autoConnect: Android connects when the belt is in range and again after it was lost
        gatt = device.connectGatt(this, true, callback);
        return gatt != null;
    }

    /** Forgets the address, so nothing connects to it again. */
    synchronized void clearAddress() {
        address = null;
    }

    /** Drops the connection and reports it, since a closed connection reports nothing itself. */
    void disconnect() {
        BluetoothGatt old;
        synchronized (this) {
            old = gatt;
            gatt = null;
        }
        if (old != null) {
            old.disconnect();
            old.close();
        }
        lost();
    }

    synchronized void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        connected = false;
        resetOperations();
    }

    /** True when the connected belt has the recording commands. */
    synchronized boolean canRecord() {
        return connected && characteristic(BELT_SERVICE, BELT_COMMAND) != null;
    }

    /** Queues a command to the belt; false when it cannot take one. */
    synchronized boolean command(byte... command) {
        final BluetoothGattCharacteristic ch = characteristic(BELT_SERVICE, BELT_COMMAND);
        if (!connected || ch == null) {
            return false;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                ch.setValue(command);
                ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                if (gatt == null || !gatt.writeCharacteristic(ch)) {
                    nextOperation();
                }
            }
        });
        return true;
    }

    /** Asks the belt for its recorded samples; they arrive through BluetoothDataManager.onDownloaded. */
    synchronized boolean download() {
        download = new ByteArrayOutputStream();
        downloadCount = -1;
        if (!command(DOWNLOAD)) {
            download = null;
            return false;
        }
        return true;
    }

    /** The start of a recording, as the command carries it: epoch seconds, uint32 little-endian. */
    static byte[] startCommand(long epochSeconds) {
        return new byte[]{START_RECORDING, (byte) epochSeconds, (byte) (epochSeconds >> 8),
                (byte) (epochSeconds >> 16), (byte) (epochSeconds >> 24)};
    }

    /**
     * Heart Rate Measurement: flags bit 0 selects an 8- or 16-bit (little-endian) value; when the
     * belt supports contact detection (bit 2) and has no contact (bit 1 clear) the rate is 0.
     */
    static int decodeHeartRate(byte[] value) {
        if (value == null || value.length < 2) {
            return 0;
        }
        int flags = value[0] & 0xFF;
        if ((flags & 0x06) == 0x04) {
            return 0;
        }
        if ((flags & 0x01) != 0) {
            return value.length < 3 ? 0 : (value[1] & 0xFF) | (value[2] & 0xFF) << 8;
        }
        return value[1] & 0xFF;
    }

    private BluetoothGattCharacteristic characteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    private void lost() {
        boolean was;
        synchronized (this) {
            was = connected;
            connected = false;
            resetOperations();
        }
        if (was && manager != null) {
            manager.onGattDisconnected();
        }
    }

    private void resetOperations() {
        operations.clear();
        busy = false;
        download = null;
    }

    /** GATT allows one operation at a time: each waits for the callback of the one before. */
    private synchronized void enqueue(Runnable operation) {
        operations.add(operation);
        if (!busy) {
            nextOperation();
        }
    }

    private synchronized void nextOperation() {
        Runnable operation = operations.poll();
        busy = operation != null;
        if (operation != null) {
            operation.run();
        }
    }

    private void enableNotification(UUID serviceUuid, UUID characteristicUuid) {
        final BluetoothGattCharacteristic ch = characteristic(serviceUuid, characteristicUuid);
        if (ch == null) {
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (gatt == null || !gatt.setCharacteristicNotification(ch, true) || descriptor == null) {
                    nextOperation();
                    return;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!gatt.writeDescriptor(descriptor)) {
                    nextOperation();
                }
            }
        });
    }

    private void servicesDiscovered() {
        synchronized (this) {
            enableNotification(HEART_RATE_SERVICE, HEART_RATE_MEASUREMENT);
            enableNotification(BELT_SERVICE, BELT_MOTION);
            enableNotification(BELT_SERVICE, BELT_RECORDED);
            final BluetoothGattCharacteristic firmware = characteristic(DEVICE_INFORMATION_SERVICE, FIRMWARE_REVISION);
            if (firmware != null) {
                enqueue(new Runnable() {
                    @Override
                    public void run() {
                        if (gatt == null || !gatt.readCharacteristic(firmware)) {
                            nextOperation();
                        }
                    }
                });
            }
        }
        if (manager != null) {
            manager.onBeltServices(characteristic(BELT_SERVICE, BELT_COMMAND) != null);
        }
    }

    private void received(BluetoothGattCharacteristic ch, byte[] value) {
        if (manager == null || value == null) {
            return;
        }
        UUID uuid = ch.getUuid();
        if (HEART_RATE_MEASUREMENT.equals(uuid)) {
            manager.onHeartRate(decodeHeartRate(value));
        } else if (BELT_MOTION.equals(uuid)) {
            if (value.length >= 4) {
                motion.decodeDataPackage(value);
                manager.onMotion(motion.getStrideRate(), motion.getSteps(), motion.getPosture());
            }
        } else if (BELT_RECORDED.equals(uuid)) {
            recorded(value);
        }
    }

    /** Collects a download: the header first, then sample bytes until the announced count is reached. */
    private void recorded(byte[] value) {
        byte[] samples;
        long start;
        synchronized (this) {
            if (download == null) {
                return;
            }
            if (downloadCount < 0) {
                if (value.length < 6) {
                    return;
                }
                downloadStart = (value[0] & 0xFFL) | (value[1] & 0xFFL) << 8 | (value[2] & 0xFFL) << 16
                        | (value[3] & 0xFFL) << 24;
                downloadCount = (value[4] & 0xFF) | (value[5] & 0xFF) << 8;
            } else {
                download.write(value, 0, value.length);
            }
            if (download.size() < downloadCount) {
                return;
            }
            samples = Arrays.copyOf(download.toByteArray(), downloadCount);
            start = downloadStart;
            download = null;
        }
        manager.onDownloaded(start, samples);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g != gatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (BluetoothLeService.this) {
                    connected = true;
                    resetOperations();
                }
                if (manager != null) {
                    manager.onGattConnected();
                }
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                lost();
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    // a failed link is not retried by its own connection: open a new one
                    String retry = address;
                    close();
                    connect(retry);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                servicesDiscovered();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            nextOperation();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue();
            if (manager != null && value != null && value.length > 0) {
                manager.onCommandWritten(value[0], status == BluetoothGatt.GATT_SUCCESS);
            }
            nextOperation();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            firmwareRead(ch, ch.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            firmwareRead(ch, value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            received(ch, ch.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            received(ch, value);
        }
    };

    private void firmwareRead(BluetoothGattCharacteristic ch, byte[] value, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS && FIRMWARE_REVISION.equals(ch.getUuid())
                && value != null && manager != null) {
            manager.onFirmware(new String(value, Charset.forName("UTF-8")).trim());
        }
        nextOperation();
    }
}
