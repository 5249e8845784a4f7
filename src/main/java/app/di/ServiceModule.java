/*
 * Holds the provide methods that the Factory classes here call. Most take a Context resolved by
 * the calling factory and build or fetch a platform or library object from it. No state is kept
 * between calls. Only provideRepository changes something outside itself, by storing the created
 * ApiService in the given ApiHolder.
 */
package app.di;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Calendar;

import app.api.ApiService;
import tended.tended.R;
import tended.tended.database.TendedDatabase;
import tended.tended.database.TendedDatabaseFactory;
import tended.tended.sync.workers.TendedWorkerFactory;
import tended.tended.utils.UriFile;

class ServiceModule {

  Calendar provideCalendar() {
    return Calendar.getInstance();
  }

  SharedPreferences providePreferences(Context context) {
    // The file name comes from a string resource, so changing that resource points the app at a
    // different preferences file. MODE_PRIVATE limits access to this app.
    return context.getSharedPreferences(context.getString(R.string.preferences_file), Context.MODE_PRIVATE);
  }

  com.polidea.rxandroidble2.RxBleClient provideHttpClient(Context context) {
    // The log options are applied library-wide before the client is created, so every call resets
    // them for all RxBleClient instances.
    com.polidea.rxandroidble2.LogOptions.Builder builder = new com.polidea.rxandroidble2.LogOptions.Builder();
    builder.setLogLevel(Integer.MAX_VALUE);
    com.polidea.rxandroidble2.RxBleClient.updateLogOptions(builder.build());
    return com.polidea.rxandroidble2.RxBleClient.create(context);
  }

  UriFile provideFileStore(Context context) {
    // Roots the store at getFilesDir(), the app's private internal storage directory.
    return new UriFile(context.getFilesDir());
  }

  TendedDatabase provideDatabase(Context context) {
    return TendedDatabaseFactory.create(context);
  }

  BluetoothAdapter provideBluetoothAdapter(Context context) {
    // Returns null when the system Bluetooth service is unavailable. It also passes on whatever
    // getAdapter() returns, which can itself be null on devices without Bluetooth.
    BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    return bluetoothManager != null ? bluetoothManager.getAdapter() : null;
  }

  androidx.work.WorkManager provideWorkManager(Context context) {
    return androidx.work.WorkManager.getInstance(context);
  }

  FirebaseInstanceId provideFirebaseInstanceId() {
    return FirebaseInstanceId.getInstance();
  }

  TendedWorkerFactory provideSyncWorker() {
    return new TendedWorkerFactory();
  }

  ApiService provideRepository(retrofit2.Retrofit retrofit, ApiHolder apiHolder) {
    ApiService api = retrofit.create(ApiService.class);
    // The ApiService is stored in the holder before it is returned, so code reading from ApiHolder
    // sees the same instance that Dagger hands out.
    apiHolder.setApi(api);
    return api;
  }

}
