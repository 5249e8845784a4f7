package tended.tended.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tended.tended.TestHost.await;
import static tended.tended.TestHost.backend;
import static tended.tended.TestHost.bluetooth;
import static tended.tended.TestHost.idle;
import static tended.tended.TestHost.provided;
import static tended.tended.TestHost.showTab;
import static tended.tended.bluetooth.WearableStandIn.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.account.DeviceRegistry;
import app.account.ReadingRepository;
import app.auth.DeviceRequest;
import app.auth.FirmwareRecord;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import stub.backend.BackendStandIn;
import tended.tended.R;
import tended.tended.TestHost;
import tended.tended.activities.MasterActivity;
import tended.tended.activities.PairFlowActivity;

/**
 * The wearable's jobs as the app joins them, with the band stand-in: pairing in PairFlowActivity,
 * the devices list and device sheet under MasterActivity's settings, BluetoothService's session
 * and the phone's time server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WearableStandIn.Shadow.class, instrumentedPackages = "com.polidea.rxandroidble2")
public class WearableTest {
  @Rule public final TestHost host = new TestHost();
  private WearableStandIn band;

  @Before
  public void signInWithBluetoothAndLocationOn() throws Exception {
    band = WearableStandIn.band();
    signIn(backend);
  }

  @Test
  public void pairingFindsTheBandStoresItAndShowsItConnectedAndUpToDate() throws Exception {
    band.firmware = "1.1";
    PairFlowActivity pair = Robolectric.buildActivity(PairFlowActivity.class).setup().get();
    await(() -> title(pair).equals(pair.getString(R.string.pair_device)));
    pair.findViewById(R.id.flow_next_button).performClick();
    waitFor(() -> bluetooth.getBatteryLevel() == 80);
    assertEquals(pair.getString(R.string.device_connected), text(pair.findViewById(R.id.pairConnectionStatus)));
    await(() -> stored().getProductCode() != null);
    assertEquals(WearableStandIn.ADDRESS, stored().getFirmwareVersion());
    assertEquals("1.1", stored().getProductCode());
    assertEquals(1.0f, stored().getProductIteration(), 0);

    pair.findViewById(R.id.flow_next_button).performClick();
    await(() -> title(pair).equals(pair.getString(R.string.no_update_required)));
  }

  @Test
  public void knownBandReconnectsFromTheDevicesListWithTheShortScan() throws Exception {
    Completable.fromAction(() -> devices().addReading(WearableStandIn.ADDRESS)).subscribeOn(Schedulers.io()).blockingAwait();
    RecyclerView list = openDevicesList();
    assertTrue(text(list.getChildAt(0).findViewById(R.id.deviceConnectedText)).startsWith("Last connected"));
    list.getRootView().findViewById(R.id.scanForPreviousDevices).performClick();
    waitFor(() -> bluetooth.getConnectionState() == 0);
    await(() -> text(list.getChildAt(0).findViewById(R.id.deviceConnectedText)).equals("Connected"));
  }

  @Test
  public void bluetoothOffAndLocationDeniedShowTheirPrompts() throws Exception {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    PairFlowActivity pair = Robolectric.buildActivity(PairFlowActivity.class).setup().get();
    idle();
    assertEquals(View.VISIBLE, pair.findViewById(R.id.permission_bluetooth_group).getVisibility());
    assertEquals(View.VISIBLE, pair.findViewById(R.id.permission_location_group).getVisibility());

    pair.findViewById(R.id.flow_next_button).performClick();
    Intent enable = shadowOf(pair).getNextStartedActivityForResult().intent;
    assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    shadowOf(pair).receiveResult(enable, Activity.RESULT_OK, null);
    assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
        shadowOf(pair).getLastRequestedPermission().requestedPermissions);
  }

  @Test
  public void theDeviceSheetResetsDisconnectsAndForgetsTheBand() throws Exception {
    connect();
    RecyclerView list = openDevicesList();
    Dialog sheet = openSheet(list);
    sheet.findViewById(R.id.deviceOverlayReset).performClick();
    await(() -> band.writes(GattUuids.legacyServiceUuid).size() == 1);
    assertArrayEquals(new byte[] {0x3c}, band.writes(GattUuids.legacyServiceUuid).get(0));

    sheet.findViewById(R.id.deviceOverlayDisconnect).performClick();
    waitFor(() -> !band.isConnected());
    await(() -> text(list.getChildAt(0).findViewById(R.id.deviceConnectedText)).startsWith("Last connected"));
    list.getRootView().findViewById(R.id.scanForPreviousDevices).performClick();
    waitFor(() -> text(list.getChildAt(0).findViewById(R.id.deviceConnectedText)).equals("Connected"));

    openSheet(list).findViewById(R.id.deviceOverlayForget).performClick();
    await(() -> devices().observeReadings().subscribeOn(Schedulers.io()).blockingFirst().isEmpty());
    await(() -> list.getChildCount() == 0);
    assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.no_stored_devices_label).getVisibility());
  }

  @Test
  public void aDisconnectWithStatus21TakesTheLowPowerPath() throws Exception {
    connect();
    band.disconnect(21);
    NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    await(() -> shadowOf(notifications).getNotification(33) != null);
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_disconnected_low_power_error),
        shadowOf(notifications).getNotification(33).extras.getCharSequence("android.text").toString());
    assertTrue(shadowOf(bluetooth).isStoppedBySelf());
  }

  @Test
  public void theTimeServerAnswersTheBandsRead() {
    byte[] time = band.readPhoneTime(bluetooth, GattUuids.currentTimeCharacteristic);
    Calendar now = Calendar.getInstance();
    assertEquals(10, time.length);
    assertEquals(now.get(Calendar.YEAR), (time[0] & 0xff) | (time[1] & 0xff) << 8);
    assertEquals(now.get(Calendar.MONTH) + 1, time[2]);
    assertEquals(now.get(Calendar.DAY_OF_MONTH), time[3]);
    assertEquals(2, band.readPhoneTime(bluetooth, GattUuids.localTimeCharacteristic).length);
  }

  /** Signs in on the backend stand-in, with Bluetooth on and location allowed and on. */
  static void signIn(BackendStandIn backend) {
    backend.addUser("band@example.com", "secret1");
    ((DeviceRegistry) provided("deviceRegistryProvider")).login(new DeviceRequest.DeviceRequestBuilder()
        .withEmail("band@example.com").withPassword("secret1").build()).subscribeOn(Schedulers.io()).blockingGet();
    TestHost.allowBluetooth();
  }

  /** The band is a known device that the short scan finds, and its session has stored what it read. */
  public static void connect() throws Exception {
    Completable.fromAction(() -> devices().addReading(WearableStandIn.ADDRESS)).subscribeOn(Schedulers.io()).blockingAwait();
    ((BluetoothDeviceManager) provided("bluetoothDeviceManagerProvider")).scanBriefly();
    waitFor(() -> stored().getProductCode() != null);
  }

  /** Opens Settings, then Devices, in MasterActivity. */
  static RecyclerView openDevicesList() throws Exception {
    MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
    showTab(master, R.id.main_menu_action_settings);
    await(() -> master.findViewById(R.id.settingsItemDeviceSettings) != null);
    master.findViewById(R.id.settingsItemDeviceSettings).performClick();
    RecyclerView list = master.findViewById(R.id.devicesRecyclerView);
    await(() -> list.getChildCount() == 1);
    return list;
  }

  /** Taps the device's row; gives its sheet once it shows the device. */
  static Dialog openSheet(RecyclerView list) throws Exception {
    Dialog before = ShadowDialog.getLatestDialog();
    list.getChildAt(0).performClick();
    await(() -> ShadowDialog.getLatestDialog() != before
        && !text(ShadowDialog.getLatestDialog().findViewById(R.id.deviceOverlayMacAddress)).isEmpty());
    return ShadowDialog.getLatestDialog();
  }

  static FirmwareRecord stored() {
    List<FirmwareRecord> stored = devices().observeReadings().subscribeOn(Schedulers.io()).blockingFirst();
    return stored.isEmpty() ? new FirmwareRecord() : stored.get(0);
  }

  static ReadingRepository devices() {
    return provided("readingRepositoryProvider");
  }

  static String title(Activity flow) {
    return text(flow.findViewById(R.id.titleTextView));
  }

  static String text(View view) {
    return ((TextView) view).getText().toString();
  }
}
