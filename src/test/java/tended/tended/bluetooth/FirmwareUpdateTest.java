package tended.tended.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tended.tended.TestHost.await;
import static tended.tended.TestHost.backend;
import static tended.tended.TestHost.bluetooth;
import static tended.tended.TestHost.provided;
import static tended.tended.bluetooth.WearableStandIn.runServices;
import static tended.tended.bluetooth.WearableStandIn.waitFor;
import static tended.tended.bluetooth.WearableTest.title;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.account.DfuUpdateManager;
import app.auth.FirmwareUpdate;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import tended.tended.R;
import tended.tended.TestHost;
import tended.tended.activities.MasterActivity;
import tended.tended.activities.PairFlowActivity;

/**
 * Firmware updates with the backend stand-in, which offers 1.1 for hardware 1.0, and the band
 * stand-in, connected with 1.0: the check from the device sheet, GetDfuWorker's download, and the
 * update itself, run by DfuService behind PairFlowActivity's update page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WearableStandIn.Shadow.class, instrumentedPackages = "com.polidea.rxandroidble2")
public class FirmwareUpdateTest {
  @Rule public final TestHost host = new TestHost();
  private final Context app = RuntimeEnvironment.getApplication();
  private final List<String> shownProgress = new ArrayList<>();
  private WearableStandIn band;
  private ServiceController<DfuService> dfu;

  @Before
  public void connectABandWithOlderFirmware() throws Exception {
    band = WearableStandIn.band();
    WearableTest.signIn(backend);
    WearableTest.connect();
  }

  @After
  public void stop() {
    if (dfu != null) dfu.destroy();
  }

  @Test
  public void theDeviceSheetFindsNewerFirmwareThatTheWorkerDownloaded() throws Exception {
    WearableTest.openSheet(WearableTest.openDevicesList()).findViewById(R.id.deviceOverlayUpdates).performClick();
    await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app.getString(R.string.update_available), shadowOf(dialog).getTitle().toString());
    assertEquals("1.1", pendingUpdate().getFirmwareVersion());
    try (InputStream offered = new URL(backend.url() + "files/firmware/PROTECT_1.1.zip").openStream()) {
      assertArrayEquals(offered.readAllBytes(), downloadedImage());
    }
  }

  @Test
  public void anUpdateRunsToCompletionWithProgressAndHandsTheBandBack() throws Exception {
    PairFlowActivity update = startUpdate();
    waitFor(() -> title(update).equals(app.getString(R.string.updates_installed)));
    assertArrayEquals(applicationImage(), band.installedImage);
    assertTrue(shownProgress.toString(), shownProgress.stream().anyMatch(shown -> shown.matches("[1-9][0-9]?%")));
    waitFor(() -> bluetooth.getConnectionState() == 0);
  }

  @Test
  public void aRefusedImageEndsAsFailedAlsoOnAnUpdatePageOpenedAfterwards() throws Exception {
    band.refuseImage = true;
    PairFlowActivity update = startUpdate();
    waitFor(() -> title(update).equals(app.getString(R.string.update_failed)));
    assertNull(band.installedImage);
    PairFlowActivity reopened = Robolectric.buildActivity(PairFlowActivity.class,
        new Intent(app, PairFlowActivity.class).putExtra("tended.tended.skip_to_dfu", true)).setup().get();
    waitFor(() -> title(reopened).equals(app.getString(R.string.update_failed)));
  }

  @Test
  public void masterActivityHandsOverToTheUpdateScreenWhileOneRuns() throws Exception {
    band.inRange = false;
    startUpdate();
    MasterActivity master = Robolectric.buildActivity(MasterActivity.class).create().get();
    assertTrue(master.isFinishing());
    Intent next = shadowOf(master).getNextStartedActivity();
    assertEquals(PairFlowActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("tended.tended.skip_to_dfu", false));
  }

  /**
   * Downloads the offered update, opens the update page as the update notification does, and starts
   * the DfuService it asks for (bound to the page from its creation, as Android binds it).
   */
  private PairFlowActivity startUpdate() throws Exception {
    TestObserver<Integer> check = updates().checkForUpdate(WearableStandIn.ADDRESS).subscribeOn(Schedulers.io()).test();
    await(() -> check.valueCount() == 1);
    check.assertValue(0);
    dfu = Robolectric.buildService(DfuService.class);
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        new Intent(app, DfuService.class), new ComponentName(app, DfuService.class), dfu.get().onBind(null));
    PairFlowActivity update = Robolectric.buildActivity(PairFlowActivity.class,
        new Intent(app, PairFlowActivity.class).putExtra("tended.tended.skip_to_dfu", true)).setup().get();
    // Registered after the page's own receiver, so it reads what the page shows for each broadcast.
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        shownProgress.add(WearableTest.text(update.findViewById(R.id.pairUpdatePercentage)));
      }
    }, new IntentFilter("tended.tended.broadcast.update_progress"));
    List<Intent> started = new ArrayList<>();
    await(() -> started.addAll(runServices()));
    dfu.create().withIntent(started.get(0)).startCommand(0, 1);
    return update;
  }

  private FirmwareUpdate pendingUpdate() {
    return updates().fetchUpdates(WearableStandIn.ADDRESS).subscribeOn(Schedulers.io()).blockingGet().get(0);
  }

  private byte[] downloadedImage() throws Exception {
    return Files.readAllBytes(new File(pendingUpdate().getUri().getPath()).toPath());
  }

  /** The entry of the downloaded package that its manifest names as the application image. */
  private byte[] applicationImage() throws Exception {
    try (ZipFile zip = new ZipFile(new File(pendingUpdate().getUri().getPath()))) {
      return zip.getInputStream(zip.getEntry("application.bin")).readAllBytes();
    }
  }

  private static DfuUpdateManager updates() {
    return provided("dfuUpdateManagerProvider");
  }
}
