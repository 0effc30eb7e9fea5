/*
 * Runs a Bluetooth LE peripheral: binding the service opens a GATT server with one primary service
 * holding two readable, writable and notifiable characteristics, then starts connectable
 * advertising of that service's UUID. Server callbacks pass connection changes, characteristic
 * writes and descriptor writes on to an onAdvertise listener. That listener is stored by
 * LocalBinder.getService, which the static bind method calls. The outcome of each advertising
 * attempt is posted as a notification. The callbacks call the listener without a null check, so it
 * must be handed over before any client connects or writes.
 */
package ibase.android.visionassistant.Ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valvotix.BLEAdvertise.onAdvertise;
import com.valvotix.baseutils.ConstantData;

import ibase.android.visionassistant.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.M)
public class GattService extends Service {
    public static final UUID SERVICE_UUID = java.util.UUID.fromString("713d0001-503e-4c75-ba94-3148f18d941e");
    public static final UUID RX_CHAR_UUID = java.util.UUID.fromString("713d0002-503e-4c75-ba94-3148f18d941e");
    public static final UUID TX_CHAR_UUID = java.util.UUID.fromString("713d0003-503e-4c75-ba94-3148f18d941e");

    /**
     * The standard Client Characteristic Configuration descriptor UUID (0x2902), which a client
     * writes to turn notifications on or off.
     */
    public static final UUID DES_UUID = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Same value as SERVICE_UUID, in ParcelUuid form for the advertisement. Because a variable
     * obscures a type of the same name, an unqualified UUID.fromString in an expression would
     * resolve to this field, which is why the declarations above spell out java.util.UUID.
     */
    public final static ParcelUuid UUID = ParcelUuid.fromString("713d0001-503e-4c75-ba94-3148f18d941e");
    /**
     * Raised after each notification, so every message is posted under a new id instead of
     * replacing the previous one.
     */
    private static int NOTIFICATION_ID = 0;
    /**
     * TX characteristic; this field, rx_characteristic, service and server are static so other
     * classes can reach them. They are filled by initServer.
     */
    public static BluetoothGattCharacteristic characteristic;
    public static BluetoothGattCharacteristic rx_characteristic;
    public static BluetoothGattService service;
    public static BluetoothGattServer server;
    public static boolean start;
    public static List<String> LoadUrl = new ArrayList<>();
    public static int fileSize;
    public static int factor;
    public static int remote_Ratio;
    public static int client_Ratio;
    public static String RemoteUrl;
    public static boolean androidSendFile;
    String TAG = GattService.class.getSimpleName();
    String fileName;
    /**
     * One binder per service instance; it is returned from every onBind.
     */
    private final IBinder mBinder = new LocalBinder(); //Binder
    /**
     * Assigned only by LocalBinder.getService; each assignment replaces the previous listener.
     */
    onAdvertise onAdvertiseRegisterMain;
    final StringBuilder listString = new StringBuilder();
    private BluetoothLeAdvertiser bluetoothLeAdvertiser;
    private BluetoothAdapter bluetoothAdapter;
    private StringBuilder getStringValue = new StringBuilder();
    String toggleValue = null;
    String toggleChar = null;
    /**
     * Set to false in advertise when the adapter name is too long, and nothing in this class sets
     * it back to true.
     */
    boolean sendDeviceName = true;
    String[] toggleMode;
    public String data;
    public boolean sendsize;
    /**
     * The same instance must be passed to stopAdvertising in onDestroy, because the advertiser
     * matches the advertising set it stops by its callback.
     */
    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        @SuppressLint("Override")
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Log.e(TAG, "Advertisement successful");
            sendNotification("Advertisement successful");
        }

        @Override
        @SuppressLint("Override")
        public void onStartFailure(int errorCode) {
            // Turns each known error code into readable log text; the notification below still
            // carries the raw code.
            if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED) {
                Log.e("Advertising failed", "ADVERTISE_FAILED_FEATURE_UNSUPPORTED");
            } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS) {
                Log.e("Advertising failed", "ADVERTISE_FAILED_TOO_MANY_ADVERTISERS");
            } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED) {
                Log.e("Advertising failed", "ADVERTISE_FAILED_ALREADY_STARTED");
            } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE) {
                Log.e("Advertising failed", "ADVERTISE_FAILED_DATA_TOO_LARGE");
            } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR) {
                Log.e("Advertising failed", "ADVERTISE_FAILED_INTERNAL_ERROR");
            } else {
                Log.e("Advertising failed", "unknown");
            }
            String msg = "Advertisement failed error code: " + errorCode;
            sendNotification(msg);
        }
    };

    public GattService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sendsize = true;
    }


    /**
     * The order matters: the server must exist before initServer adds the service to it, and
     * bluetoothAdapter must be assigned before advertise reads it.
     */
    private void setupBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        server = bluetoothManager.openGattServer(this, serverCallback);
        initServer();
        bluetoothAdapter = bluetoothManager.getAdapter();
        advertise();
    }

    private void initServer() {
        service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // TX characteristic: broadcast, read, write-without-response and notify properties, with
        // read and write permissions.
        characteristic = new BluetoothGattCharacteristic(TX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_BROADCAST | BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        rx_characteristic = new BluetoothGattCharacteristic(RX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_BROADCAST | BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Each characteristic gets its own descriptor instance, because addDescriptor ties a
        // descriptor to the characteristic it is added to.
        BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(DES_UUID, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);

        characteristic.addDescriptor(descriptor);
        rx_characteristic.addDescriptor(new BluetoothGattDescriptor(DES_UUID, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));

        service.addCharacteristic(characteristic);
        service.addCharacteristic(rx_characteristic);

        // addService completes asynchronously, and its result arrives in onServiceAdded.
        server.addService(service);
        start = true;
    }

    private void advertise() {
        bluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        Log.e("BluetoothAdapter Device", ":" + bluetoothAdapter.getName());
        // A name of 12 or more characters is left out of the advertisement, which keeps the
        // payload small beside the 128-bit service UUID; an 11-character name is still included.
        if (bluetoothAdapter.getName().length() > 11) {
            sendDeviceName = false;
        }
        AdvertiseData data = getAdvertisementData();
        Log.e("Advertising data", ":" + data.toString());
        AdvertiseSettings settings = getAdvertiseSettings();
        // The result is reported asynchronously through advertiseCallback, which posts a
        // notification for either outcome.
        bluetoothLeAdvertiser.startAdvertising(settings, data, advertiseCallback);
        start = true;
    }

    private AdvertiseData getAdvertisementData() {
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        dataBuilder.addServiceUuid(UUID);
        if (sendDeviceName) {
            dataBuilder.setIncludeDeviceName(true);
        }
        // Each build() returns a new object with the same content, so the logged data matches the
        // data that is returned.
        Log.d(TAG, "getAdvertisementData: " + dataBuilder.build().toString());
        return dataBuilder.build();
    }

    /**
     * Connectable, so centrals that find the advertisement can open a link to the GATT server;
     * balanced mode with high transmit power.
     */
    private AdvertiseSettings getAdvertiseSettings() {
        AdvertiseSettings.Builder settings = new AdvertiseSettings.Builder();
        settings.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
        settings.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        settings.setConnectable(true);
        return settings.build();
    }

    /**
     * Euclid's algorithm by recursion, for example (1920, 1080) → (1080, 840) → (840, 240) → (240,
     * 120) → (120, 0) → 120. With a zero argument it returns the other argument. A negative input
     * can give a negative result, because % keeps the sign of the dividend.
     */
    public int greatestCommonFactor(int width, int height) {
        return (height == 0) ? width : greatestCommonFactor(height, width % height);
    }

    @Override
    public void onDestroy() {
        // The adapter is null if the service was never bound, because setupBluetooth runs only
        // from onBind; otherwise the GATT server it opened is closed here.
        if (this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled()) {
            bluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
        }
        if (this.bluetoothAdapter != null) {
            server.close();
        }
        super.onDestroy();
    }


    /**
     * Posts an ongoing notification that is not dismissed on tap, with default vibration and
     * sound. On Android O and later a channel is required; creating it again with the same id does
     * not add a second channel.
     */
    private void sendNotification(String msg) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(ConstantData.NOTIFICATION_CHANNEL_ID, ConstantData.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }
        Notification mNotification = new NotificationCompat.Builder(this, ConstantData.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setAutoCancel(false) //keeps the notification when tapped on it
                .setOngoing(true) //Not Swipable
                .setContentText(msg).build();

        mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotificationManager.notify(NOTIFICATION_ID++, mNotification);
    }

    private BluetoothGattServerCallback serverCallback = new BluetoothGattServerCallback() {
        //-- if a connection state changes
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            super.onConnectionStateChange(device, status, newState);
            // A new connection passes the device, the status and the state to the listener; a
            // disconnection passes only the state.
            if (newState == BluetoothGattServer.STATE_CONNECTED) {
                onAdvertiseRegisterMain.onAdvertiseEvent(device);
                onAdvertiseRegisterMain.currentStatus(status);
                onAdvertiseRegisterMain.onNewState(newState); //2
            } else if (newState == BluetoothGattServer.STATE_DISCONNECTED) {
                onAdvertiseRegisterMain.onNewState(newState); //0
                Log.e("Connection", "Client disconnected");
            }
        }

        //-- when a service is added
        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            super.onServiceAdded(status, service);
        }

        //-- when a client requests to read a characteristic
        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
        }

        //-- when a client requests the value of a characteristic to be written
        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                 BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded,
                                                 int offset, byte[] value) {
            super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
            // The write is passed on whole. This callback sends no response itself, so when
            // responseNeeded is true only the listener can send one.
            onAdvertiseRegisterMain.onAdvertiseCharacteristicWrite(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
        }

        //-- when a client requests to read the value of a descriptor
        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
        }

        //-- when aclient requests the value of a descriptor to be written
        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
            // A descriptor write, such as a client enabling notifications through the 0x2902
            // descriptor, reports the device again and echoes the written value back with
            // GATT_SUCCESS.
            onAdvertiseRegisterMain.onAdvertiseEvent(device);
            server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }

        //-- onExecuteWrite
        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            super.onExecuteWrite(device, requestId, execute);
        }

        //-- when a notification or indication is sent to a client successfully
        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            super.onNotificationSent(device, status);
        }

        //-- when the MTU of a connection changes
        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            super.onMtuChanged(device, mtu);
        }
    };


    /**
     * Binds the service (started by the caller, which keeps it running until stopService) just to
     * hand it the listener, so the latest caller receives the server events.
     */
    public static void bind(final Context context, final onAdvertise listener) {
        // Flags 0 means no BIND_AUTO_CREATE, so the bind succeeds only while the service is
        // already running. The connection unbinds itself as soon as it has passed the listener on,
        // and the service stays alive because it was started.
        context.bindService(new Intent(context, GattService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ((LocalBinder) binder).getService(listener);
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
    }

    /**
     * getService both stores the listener and returns the service, so each call replaces the
     * listener that server events go to.
     */
    public class LocalBinder extends Binder {
        public GattService getService(onAdvertise onAdvertiseRegisterMain) {
            GattService.this.onAdvertiseRegisterMain = onAdvertiseRegisterMain;
            return GattService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the system recreates the service with a null intent. Bluetooth
        // setup happens only in onBind, so it needs a new bind after that.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clears the shared URL list and the string buffer before setup. Each onBind then opens a
        // fresh GATT server, replaces the static server reference and starts advertising again.
        LoadUrl.clear();
        listString.setLength(0);
        setupBluetooth();
        return mBinder;
    }


}
