package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tended.tended.TestHost.allowBluetooth;
import static tended.tended.TestHost.await;
import static tended.tended.TestHost.backend;
import static tended.tended.TestHost.bluetooth;
import static tended.tended.TestHost.idle;
import static tended.tended.TestHost.logIn;
import static tended.tended.TestHost.provided;
import static tended.tended.TestHost.showTab;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.account.ActivityRepository;
import app.account.ContactRepository;
import app.account.ReadingRepository;
import app.activity.sos.SosController;
import app.activitylist.ActivityListFlowFragment;
import app.auth.EmergencyContact;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import tended.tended.R;
import tended.tended.TestHost;
import tended.tended.TestWorkManager;
import tended.tended.activities.DeviceDisconnectedActivity;
import tended.tended.activities.MasterActivity;
import tended.tended.bluetooth.WearableStandIn;
import tended.tended.pojos.activities.Activity;

/**
 * The main screen and its Home tab, as a user who logged in through the login screen on the backend
 * stand-in sees them, with the band stand-in: tabs, the dashboard of a running activity, recent
 * activities and the week's graph, the band's status card and the band-disconnected prompt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WearableStandIn.Shadow.class, instrumentedPackages = "com.polidea.rxandroidble2")
public class HomeTest {
  @Rule public final TestHost host = new TestHost();
  private Intent main;

  @Before
  public void logInWithBluetoothOn() throws Exception {
    main = logIn(backend, "home@example.com");
  }

  @Test
  public void tabsSwitchAndBackReturnsHomeOnceTheActivitiesPagerIsBackAtItsStart() throws Exception {
    MasterActivity master = Robolectric.buildActivity(MasterActivity.class, main).setup().get();
    assertTrue(tab(master) instanceof HomeWrapperFragment);
    showTab(master, R.id.main_menu_action_activities);
    assertTrue(tab(master) instanceof ActivityListFlowFragment);
    master.findViewById(R.id.activityListFAB).performClick();
    master.onBackPressed();
    idle();
    assertEquals(0, ((ViewPager) master.findViewById(R.id.activity_list_view_pager)).getCurrentItem());
    assertTrue(tab(master) instanceof ActivityListFlowFragment);
    master.onBackPressed();
    idle();
    assertTrue(tab(master) instanceof HomeWrapperFragment);
    master.onBackPressed();
    assertTrue(master.isFinishing());
  }

  @Test
  public void withARunningActivityTheDashboardShowsItsNameAndRunningTime() throws Exception {
    MasterActivity master = Robolectric.buildActivity(MasterActivity.class, main).setup().get();
    connectBand(master);
    assertEquals(0, ((SosController) provided("sosControllerProvider")).startActivity(addActivity("Walk"), true));
    await(() -> "Walk".equals(text(master, R.id.homeActiveActivityCardActivityName)));
    await(() -> text(master, R.id.homeActiveActivityTimeRunning).matches("00:0[1-9]"));
  }

  @Test
  public void statusCardShowsEachConnectionStateAndBatteryLevelTheBandReports() throws Exception {
    MasterActivity master = Robolectric.buildActivity(MasterActivity.class, main).setup().get();
    List<String> shown = watch(master.findViewById(R.id.homeProtectDetailsConnection));
    connectBand(master);
    WearableStandIn.waitFor(() -> "80%".equals(text(master, R.id.homeProtectDetailsBatteryLevel)));
    WearableStandIn.waitFor(() -> WearableStandIn.band().notifies(WearableStandIn.BATTERY_LEVEL));
    WearableStandIn.band().notify(WearableStandIn.BATTERY_LEVEL, new byte[] {55});
    await(() -> "55%".equals(text(master, R.id.homeProtectDetailsBatteryLevel)));
    WearableStandIn.band().disconnect(8);
    WearableStandIn.waitFor(() -> shown.size() == 4);
    assertEquals(Arrays.asList(master.getString(R.string.disconnected), master.getString(R.string.connecting),
        master.getString(R.string.connected), master.getString(R.string.disconnected)), shown);
  }

  @Test
  public void anActivityPausedForTheBandOpensTheDisconnectedPromptOnceAndResumes() throws Exception {
    MasterActivity master = Robolectric.buildActivity(MasterActivity.class, main).setup().get();
    connectBand(master);
    SosController sos = provided("sosControllerProvider");
    sos.startActivity(addActivity("Walk"), true);
    await(sos::isActive);
    WearableStandIn.band().disconnect(8);
    WearableStandIn.waitFor(sos::canResume);
    Intent prompt = shadowOf(master).getNextStartedActivity();
    assertEquals(DeviceDisconnectedActivity.class.getName(), prompt.getComponent().getClassName());
    MasterActivity again = Robolectric.buildActivity(MasterActivity.class, main).setup().get();
    assertEquals(null, shadowOf(again).getNextStartedActivity());

    DeviceDisconnectedActivity screen = Robolectric.buildActivity(DeviceDisconnectedActivity.class, prompt).setup().get();
    screen.findViewById(R.id.disconnectScreenReconnectButton).performClick();
    shadowOf(master).receiveResult(prompt, shadowOf(screen).getResultCode(), null);
    await(sos::isActive);
  }

  private static List<String> watch(TextView view) {
    List<String> shown = new ArrayList<>(Collections.singletonList(view.getText().toString()));
    view.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
      @Override public void afterTextChanged(Editable s) {
        if (!shown.get(shown.size() - 1).equals(s.toString())) shown.add(s.toString());
      }
    });
    return shown;
  }

  @Test
  public void withoutARunningActivityHomeShowsRecentActivitiesAndTheWeeksGraph() throws Exception {
    ActivityRepository activities = provided("activityRepositoryProvider");
    for (String name : new String[] {"Walk", "Swim"}) {
      Activity activity = new Activity();
      activity.setName(name);
      activities.insertActivity(activity).subscribeOn(Schedulers.io()).blockingAwait();
    }
    activities.loadGraphData();
    activities.saveGraphData(Arrays.asList(0f, 9000000f, 0f, 0f, 0f, 0f, 0f));

    MasterActivity master = Robolectric.buildActivity(MasterActivity.class, main).setup().get();
    await(() -> !text(master, R.id.homeStartActivityCardText).isEmpty());
    List<String> recent = Arrays.asList(text(master, R.id.homeStartActivityCardText), text(master, R.id.homePreviousActivityNameTop));
    Collections.sort(recent);
    assertEquals(Arrays.asList("Swim", "Walk"), recent);
    assertEquals("2h 30m 0s", text(master, R.id.activityThisWeekTime));
    List<?> series = ((XYPlot) master.findViewById(R.id.homeActivityChart)).getRegistry().getSeriesList();
    XYSeries week = (XYSeries) series.get(series.size() - 1);
    assertEquals(2.5, week.getY(1).doubleValue(), 0);
    assertEquals(0, week.getY(2).doubleValue(), 0);
  }

  /**
   * Stores an activity with fall detection and one contact (Ann, added on the first call) as the
   * create flow would, and waits for its worker to create it on the backend; gives it as stored.
   */
  public static Activity addActivity(String name) throws Exception {
    ContactRepository contacts = provided("contactRepositoryProvider");
    if (contacts.observeContacts().subscribeOn(Schedulers.io()).blockingFirst().isEmpty()) {
      contacts.syncContacts(Collections.singletonList(new EmergencyContact("Ann", "0401"))).subscribeOn(Schedulers.io()).blockingGet();
    }
    ActivityRepository activities = provided("activityRepositoryProvider");
    Activity activity = new Activity();
    activity.setName(name);
    activity.setCheckInEnabled(false);
    activity.setFallDetectionEnabled(true);
    activity.setMoveDetectionEnabled(false);
    activity.setItems(contacts.observeContacts().subscribeOn(Schedulers.io()).blockingFirst());
    activities.insertActivity(activity).subscribeOn(Schedulers.io()).blockingAwait();
    TestWorkManager.awaitIdle();
    for (Activity stored : activities.getActivities().subscribeOn(Schedulers.io()).blockingFirst()) {
      if (stored.getName().equals(name)) return activities.observeActivity(stored.getId()).subscribeOn(Schedulers.io()).blockingGet();
    }
    throw new AssertionError(name + " not stored");
  }

  /** The band was paired before; the user taps Home's status card, whose short scan reconnects it. */
  public static void connectBand(MasterActivity master) throws Exception {
    allowBluetooth();
    Completable.fromAction(() -> ((ReadingRepository) provided("readingRepositoryProvider")).addReading(WearableStandIn.ADDRESS))
        .subscribeOn(Schedulers.io()).blockingAwait();
    master.findViewById(R.id.homeProtectDetailsCard).performClick();
    WearableStandIn.waitFor(() -> bluetooth.getConnectionState() == 0);
  }

  private static Object tab(MasterActivity master) {
    return master.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
  }

  private static String text(android.app.Activity screen, int id) {
    TextView view = screen.findViewById(id);
    return view == null ? "" : view.getText().toString();
  }
}
