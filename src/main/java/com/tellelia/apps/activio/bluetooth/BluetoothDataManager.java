package com.tellelia.apps.activio.bluetooth;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.interfaces.BluetoothDataListener;
import com.tellelia.apps.activio.interfaces.RecordingModeListener;
import com.tellelia.apps.activio.interfaces.UpdateBeltVersion;
import com.tellelia.apps.activio.model.HeartRateItem;
import com.tellelia.apps.activio.sql.SqlController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Single entry point to the belt: binds BluetoothLeService, connects it to the stored device and
 * hands the belt's data to the registered listeners on the main thread. It also runs the
 * recording mode (erase and record, stop and download) and stores downloaded samples.
 */
public class BluetoothDataManager {

    private static BluetoothDataManager instance;
    private static volatile boolean connected;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothDataListener> listeners = new CopyOnWriteArrayList<BluetoothDataListener>();
    private RecordingModeListener listenerRec;
    private BluetoothLeService service;
    private boolean bound;
    private ProgressDialog recordingDialog;
    private ProgressDialog downloadDialog;
    private boolean recording;
    private boolean stopEnabled;
    private boolean downloading;
    private boolean previousSession;
    private int downloadTrainingId;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof BluetoothLeService.LocalBinder) {
                service = ((BluetoothLeService.LocalBinder) binder).getService();
                service.setManager(BluetoothDataManager.this);
                service.connect(DataCache.getDeviceAddress(context));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android binds it again when it is restarted
            service = null;
            onGattDisconnected();
        }
    };

    private BluetoothDataManager(Context context) {
        this.context = context;
    }

    /**
     * The manager of this application; null where the phone has no Bluetooth.
     */
    public static synchronized BluetoothDataManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            BluetoothManager bluetoothManager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null || bluetoothManager.getAdapter() == null) {
                return null;
            }
            instance = new BluetoothDataManager(app);
            connected = false;
        }
        return instance;
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Registers a listener; it replaces an earlier one of the same class, so a screen that
     * registers on every resume is held once.
     */
    public void addBleDataListener(BluetoothDataListener listener) {
        for (BluetoothDataListener l : listeners) {
            if (l.getClass() == listener.getClass()) {
                listeners.remove(l);
            }
        }
        listeners.add(listener);
    }

    public void setListenerRec(RecordingModeListener listener) {
        listenerRec = listener;
    }

    /** Binds the service, or connects it to the stored device when it is bound already. */
    public void startService() {
        if (service != null) {
            service.connect(DataCache.getDeviceAddress(context));
        } else if (!bound) {
            bound = context.bindService(new Intent(context, BluetoothLeService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public boolean IsServiceStarted() {
        return service != null;
    }

    /** Drops the current connection and connects to the address. */
    public void reconnect(String address) {
        if (service != null) {
            service.disconnect();
            service.connect(address);
        } else {
            startService();
        }
    }

    public void removeDeviceAddress() {
        if (service != null) {
            service.clearAddress();
        }
    }

    public void disconnect() {
        if (service != null) {
            service.disconnect();
        }
    }

    /**
     * Unbinds the service.
     *
     * @param close true closes the connection right away
     */
    public void stopService(boolean close) {
        if (service != null && close) {
            service.close();
        }
        if (bound) {
            context.unbindService(connection);
        }
        bound = false;
        service = null;
        onGattDisconnected();
    }

    /**
     * Erases the belt and starts a recording on it. The dialog is shown until the belt has taken
     * the commands.
     *
     * @return false when the belt is not connected or cannot record
     */
    public boolean eraseData(int trainingId, ProgressDialog dialog) {
        show(dialog);
        if (service == null || !service.canRecord()) {
            dismiss(dialog);
            return false;
        }
        recordingDialog = dialog;
        stopEnabled = false;
        boolean ok = service.command(BluetoothLeService.ERASE)
                && service.command(BluetoothLeService.startCommand(System.currentTimeMillis() / 1000));
        if (!ok) {
            dismiss(dialog);
        }
        return ok;
    }

    /**
     * Stops the belt's recording. With deleteData the recording is erased; otherwise it is
     * downloaded into the recording's training id, then onDataDownloadedRecording is called.
     *
     * @return false when the belt is not connected
     */
    public boolean stopRecording(boolean deleteData) {
        if (service == null || !service.canRecord()) {
            return false;
        }
        if (downloading) {
            return true;
        }
        recording = false;
        if (!service.command(BluetoothLeService.STOP_RECORDING)) {
            return false;
        }
        if (deleteData) {
            return service.command(BluetoothLeService.ERASE);
        }
        return startDownload(DataCache.getTrIdRecroding(context), recordingDialog, false);
    }

    /**
     * Stops the belt's recording, as stopRecording does, then downloads the session recorded on
     * the belt into the training id and calls onDataDownloadedRecordingPreviousSession.
     */
    public void downloadOldSession(int trainingId, ProgressDialog dialog) {
        if (service == null || !service.canRecord() || downloading) {
            return;
        }
        recording = false;
        if (service.command(BluetoothLeService.STOP_RECORDING)) {
            startDownload(trainingId, dialog, true);
        }
    }

    private boolean startDownload(int trainingId, ProgressDialog dialog, boolean previous) {
        downloadTrainingId = trainingId;
        downloadDialog = dialog;
        previousSession = previous;
        downloading = true;
        show(dialog);
        if (!service.download()) {
            downloading = false;
            dismiss(dialog);
            return false;
        }
        return true;
    }

    void onGattConnected() {
        connected = true;
        post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothDataListener l : listeners) {
                    l.onConnected();
                }
            }
        });
    }

    void onGattDisconnected() {
        if (downloading) {
            downloading = false;
            dismiss(downloadDialog);
        }
        if (!connected) {
            return;
        }
        connected = false;
        post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothDataListener l : listeners) {
                    l.onDisconnected();
                    l.onDataReceived(new String[]{"0"});
                }
            }
        });
    }

    /** A belt without the recording commands is an old belt. */
    void onBeltServices(boolean canRecord) {
        DataCache.setOldBelt(context, !canRecord);
    }

    void onFirmware(final String version) {
        DataCache.setFirmVersion(context, version);
        post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothDataListener l : listeners) {
                    if (l instanceof UpdateBeltVersion) {
                        ((UpdateBeltVersion) l).onBeltVesionUpdate(version);
                    }
                }
            }
        });
    }

    void onCommandWritten(byte command, boolean ok) {
        if (command == BluetoothLeService.START_RECORDING) {
            recording = ok;
            dismiss(recordingDialog);
        }
    }

    void onHeartRate(int bpm) {
        if (recording && !stopEnabled && listenerRec != null) {
            // the belt records: the recording screen may now offer to stop
            stopEnabled = true;
            final RecordingModeListener l = listenerRec;
            post(new Runnable() {
                @Override
                public void run() {
                    l.enableStopRecroding();
                }
            });
        }
        deliver(new String[]{String.valueOf(bpm)});
    }

    void onMotion(int strideRate, int steps, int posture) {
        deliver(new String[]{String.valueOf(strideRate), String.valueOf(steps), String.valueOf(posture)});
    }

    /** Stores the downloaded samples, one a second from the recording's start, as HeartRate rows. */
    void onDownloaded(long startSeconds, byte[] samples) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SqlController database = new SqlController(context);
        int classProfileId = DataCache.getCurrentTrainingId(context);
        for (int i = 0; i < samples.length; i++) {
            String date = format.format(new Date((startSeconds + i) * 1000));
            database.insertHeartRate(new HeartRateItem(date, samples[i] & 0xFF, downloadTrainingId, classProfileId));
        }
        database.close();
        downloading = false;
        dismiss(downloadDialog);
        final boolean previous = previousSession;
        post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothDataListener l : listeners) {
                    if (previous) {
                        l.onDataDownloadedRecordingPreviousSession();
                    } else {
                        l.onDataDownloadedRecording();
                    }
                }
            }
        });
    }

    private void deliver(final String[] data) {
        post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothDataListener l : listeners) {
                    l.onDataReceived(data);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    private void show(final ProgressDialog dialog) {
        if (dialog != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.show();
                    } catch (RuntimeException e) {
                        // its screen is gone
                    }
                }
            });
        }
    }

    private void dismiss(final ProgressDialog dialog) {
        if (dialog != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.dismiss();
                    } catch (RuntimeException e) {
                        // its screen is gone
                    }
                }
            });
        }
    }
}
