package app.activitylist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tended.tended.TestHost.await;
import static tended.tended.TestHost.backend;
import static tended.tended.TestHost.idle;
import static tended.tended.TestHost.logIn;
import static tended.tended.TestHost.next;
import static tended.tended.TestHost.provided;
import static tended.tended.TestHost.showTab;
import static tended.tended.TestHost.started;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.account.ActivityRepository;
import app.account.ContactRepository;
import app.account.viewmodels.ActivityFlowViewModel;
import app.activity.sos.SosController;
import app.api.ApiService;
import app.auth.EmergencyContact;
import app.home.HomeTest;
import com.polidea.rxandroidble2.helpers.ValueInterpreter;
import io.reactivex.schedulers.Schedulers;
import tended.tended.R;
import tended.tended.TestHost;
import tended.tended.TestWorkManager;
import tended.tended.activities.CreateAmendActivity;
import tended.tended.activities.MasterActivity;
import tended.tended.bluetooth.BluetoothUuids;
import tended.tended.bluetooth.GattUuids;
import tended.tended.bluetooth.WearableStandIn;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.BaseActivity;
import tended.tended.utils.CustomTimePicker;
import tended.tended.utils.RoundedEditText;
import tended.tended.utils.flowview.UserFlowView;

/**
 * The activities jobs as a user who logged in on the backend stand-in, with one emergency contact
 * (Ann), takes them from the main screen: the create flow, templates, amend and delete in the
 * Activities tab; start, pause, resume and stop with the band stand-in connected. Results are
 * checked in Room (through the app's repository), on the backend stand-in and on the band.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WearableStandIn.Shadow.class, instrumentedPackages = "com.polidea.rxandroidble2")
public class ActivitiesTest {
  @Rule public final TestHost host = new TestHost();
  private MasterActivity main;
  private ActivityRepository activities;
  private EmergencyContact ann;

  @Before
  public void logInWithOneContact() throws Exception {
    android.content.Intent next = logIn(backend, "ann@example.com");
    ContactRepository contacts = provided("contactRepositoryProvider");
    contacts.syncContacts(Collections.singletonList(new EmergencyContact("Ann", "0401"))).subscribeOn(Schedulers.io()).blockingGet();
    ann = contacts.observeContacts().subscribeOn(Schedulers.io()).blockingFirst().get(0);
    activities = provided("activityRepositoryProvider");
    main = Robolectric.buildActivity(MasterActivity.class, next).setup().get();
  }

  @Test
  public void activityCreatedThroughAllPagesIsStoredWithItsContactAndReachesTheBackend() throws Exception {
    showTab(main, R.id.main_menu_action_activities);
    CreateAmendActivity flow = openNewFlow();
    ((EditText) page(flow).findViewById(R.id.createActivityActivityName)).setText("Hike");
    next(flow);
    tap(page(flow).findViewById(R.id.imageList), 0, R.id.previousActivityContainer);
    next(flow);
    choose(flow, true);
    time(flow, 1, 30);
    choose(flow, false);
    choose(flow, true);
    choose(flow, true);
    time(flow, 0, 15);
    ((RoundedEditText) page(flow).findViewById(R.id.notesRoundedTextEdit)).setText("Take water");
    next(flow);
    tap(page(flow).findViewById(R.id.contactList), 0, R.id.contactCardView);
    next(flow);
    page(flow).findViewById(R.id.saveCustomSettingsButton).performClick();
    await(flow::isFinishing);
    TestWorkManager.awaitIdle();

    Activity stored = activities.getActivities().subscribeOn(Schedulers.io()).blockingFirst().get(0);
    assertEquals("Hike", stored.getName());
    assertEquals("01:30", stored.getCheckInFrequency());
    assertEquals(Collections.singletonList(ann), activities.observeActivity(stored.getId()).subscribeOn(Schedulers.io()).blockingGet().getItems());
    BaseActivity remote = backendActivities().get(0);
    assertEquals(stored.getId(), remote.getId());
    assertEquals("Take water", remote.getImportantInfo());
    assertEquals(Collections.singletonList(ann.getId()), remote.getContacts());
  }

  @Test
  public void anEmptyNameAndNoContactSelectedEachStopTheirPage() throws Exception {
    showTab(main, R.id.main_menu_action_activities);
    CreateAmendActivity flow = openNewFlow();
    next(flow);
    assertEquals(0, index(flow));
    assertEquals(flow.getString(R.string.no_activity_name),
        ((TextInputLayout) page(flow).findViewById(R.id.inputLayoutActivityName)).getError());
    flow.finish();
    main.onBackPressed();

    flow = openTemplate("walk");
    ((RoundedEditText) page(flow).findViewById(R.id.notesRoundedTextEdit)).setText("Stay on the path");
    next(flow);
    next(flow);
    assertEquals(9, index(flow));
    assertEquals(flow.getString(R.string.no_contacts_selected), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void templateSearchFindsADefaultActivityAndPrefillsTheFlow() throws Exception {
    showTab(main, R.id.main_menu_action_activities);
    CreateAmendActivity flow = openTemplate("cycl");
    assertEquals(8, index(flow));
    Activity prefilled = data(flow);
    assertEquals("Cycling", prefilled.getName());
    assertEquals("00:30", prefilled.getCheckInFrequency());
    assertEquals(Integer.valueOf(2), prefilled.getMobileImageId());
  }

  @Test
  public void startingWritesTheSettingsToTheBandAndShowsTheDashboard() throws Exception {
    HomeTest.connectBand(main);
    Activity walk = HomeTest.addActivity("Walk");
    showTab(main, R.id.main_menu_action_activities);
    RecyclerView list = main.findViewById(R.id.activity_list);
    await(() -> list.getChildCount() == 1);
    tap(list, 0, 0);
    CreateAmendActivity flow = (CreateAmendActivity) started(main);
    assertEquals(flow.getString(R.string.start_activity), ((TextView) flow.findViewById(R.id.flow_next_button)).getText().toString());
    next(flow);
    ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    await(flow::isFinishing);
    shadowOf(main).receiveResult(flow.getIntent(), shadowOf(flow).getResultCode(), null);
    WearableStandIn.waitFor(() -> written(BluetoothUuids.class, "checkInFrequencyCharacteristic").size() == 1);
    assertEquals(0x0c, written(GattUuids.class, "legacyServiceUuid").get(0).intValue());
    assertEquals(walk.getId(), written(GattUuids.class, "statusCharacteristic").get(0).intValue());
    // The band takes the fall-detection flag on its move-detection characteristic.
    assertEquals(1, written(BluetoothUuids.class, "moveDetectionCharacteristic").get(0).intValue());
    await(() -> main.findViewById(R.id.homeActiveActivityCardActivityName) != null
        && "Walk".equals(((TextView) main.findViewById(R.id.homeActiveActivityCardActivityName)).getText().toString()));
  }

  @Test
  public void amendedActivityIsUpdatedADeletedOneRemovedHereAndOnTheBackendAndTheRunningOneRefused() throws Exception {
    HomeTest.connectBand(main);
    HomeTest.addActivity("Walk");
    HomeTest.addActivity("Swim");
    ((SosController) provided("sosControllerProvider")).startActivity(HomeTest.addActivity("Run"), true);
    showTab(main, R.id.main_menu_action_activities);
    RecyclerView list = main.findViewById(R.id.activity_list);
    await(() -> list.getChildCount() == 3);

    tap(list, position(list, "Walk"), 0);
    CreateAmendActivity flow = (CreateAmendActivity) started(main);
    assertEquals(10, index(flow));
    page(flow).findViewById(R.id.reviewActivityNameCard).performClick();
    idle();
    ((EditText) page(flow).findViewById(R.id.createActivityActivityName)).setText("Long walk");
    next(flow);
    page(flow).findViewById(R.id.saveCustomSettingsButton).performClick();
    await(flow::isFinishing);
    TestWorkManager.awaitIdle();
    assertEquals(Arrays.asList("Long walk", "Run", "Swim"), namesOf(activities.getActivities().subscribeOn(Schedulers.io()).blockingFirst()));
    assertEquals(Arrays.asList("Long walk", "Run", "Swim"), namesOf(backendActivities()));

    list.findViewHolderForAdapterPosition(position(list, "Swim")).itemView.performLongClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await(() -> namesOf(backendActivities()).equals(Arrays.asList("Long walk", "Run")));
    assertEquals(Arrays.asList("Long walk", "Run"), namesOf(activities.getActivities().subscribeOn(Schedulers.io()).blockingFirst()));

    list.findViewHolderForAdapterPosition(position(list, "Run")).itemView.performLongClick();
    android.app.AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(main.getString(R.string.delete_activity_active), shadowOf(refusal).getMessage().toString());
    refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestWorkManager.awaitIdle();
    assertEquals(Arrays.asList("Long walk", "Run"), namesOf(activities.getActivities().subscribeOn(Schedulers.io()).blockingFirst()));
  }

  @Test
  public void pauseResumeAndStopChangeTheStateAndWriteTheirCommandsToTheBand() throws Exception {
    HomeTest.connectBand(main);
    SosController sos = provided("sosControllerProvider");
    sos.startActivity(HomeTest.addActivity("Walk"), true);
    await(() -> main.findViewById(R.id.homeActiveActivityButtonPlayPause) != null && sos.isActive());
    main.findViewById(R.id.homeActiveActivityButtonPlayPause).performClick();
    WearableStandIn.waitFor(() -> sos.getStatus().getType() == 2);
    main.findViewById(R.id.homeActiveActivityButtonPlayPause).performClick();
    WearableStandIn.waitFor(() -> sos.getStatus().getType() == 1);
    main.findViewById(R.id.homeActiveActivityButtonStop).performClick();
    WearableStandIn.waitFor(() -> sos.getStatus().getType() == 0);
    assertEquals(Arrays.asList(0x0c, 10, 10, 20), written(GattUuids.class, "legacyServiceUuid"));
    await(() -> main.findViewById(R.id.homeStartActivityCard) != null);
  }

  private List<? extends BaseActivity> backendActivities() {
    return ((ApiService) provided("apiServiceProvider")).getActivities().blockingGet().getResults();
  }

  private static List<String> namesOf(List<? extends BaseActivity> list) {
    List<String> names = new ArrayList<>();
    for (BaseActivity activity : list) names.add(activity.getName());
    Collections.sort(names);
    return names;
  }

  /** The values the app wrote to the band's characteristic that the holder names, in order. */
  private static List<Integer> written(Class<?> holder, String characteristic) {
    List<Integer> values = new ArrayList<>();
    for (byte[] value : WearableStandIn.band().writes(ReflectionHelpers.getStaticField(holder, characteristic))) {
      values.add(ValueInterpreter.getIntValue(value, value.length == 1 ? 17 : value.length == 2 ? 18 : 20, 0));
    }
    return values;
  }

  /** Activities tab: the add button, then the "new custom activity" tile, then its Next. */
  private CreateAmendActivity openNewFlow() throws Exception {
    main.findViewById(R.id.activityListFAB).performClick();
    RecyclerView defaults = main.findViewById(R.id.default_activity_list);
    await(() -> defaults.getAdapter().getItemCount() == 4);
    tap(defaults, 3, 0);
    main.findViewById(R.id.custom_activity_next_button).performClick();
    return (CreateAmendActivity) started(main);
  }

  /** Activities tab: the add button, a search in the templates, then the first one found. */
  private CreateAmendActivity openTemplate(String query) throws Exception {
    if (((ViewPager) main.findViewById(R.id.activity_list_view_pager)).getCurrentItem() == 0) {
      main.findViewById(R.id.activityListFAB).performClick();
    }
    RecyclerView defaults = main.findViewById(R.id.default_activity_list);
    await(() -> defaults.getAdapter().getItemCount() == 4);
    ((SearchView) main.findViewById(R.id.default_activity_searchView)).setQuery(query, true);
    await(() -> defaults.getAdapter().getItemCount() == 2);
    tap(defaults, 0, 0);
    CreateAmendActivity flow = (CreateAmendActivity) started(main);
    await(() -> data(flow).getName() != null);
    return flow;
  }

  private static int position(RecyclerView list, String name) {
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (name.equals(((TextView) row.findViewById(R.id.previousActivityName)).getText().toString())) {
        return list.getChildAdapterPosition(row);
      }
    }
    throw new AssertionError(name + " not listed");
  }

  static void tap(RecyclerView list, int position, int viewId) throws Exception {
    list.scrollToPosition(position);
    await(() -> list.findViewHolderForAdapterPosition(position) != null);
    View row = list.findViewHolderForAdapterPosition(position).itemView;
    (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    idle();
  }

  static Activity data(CreateAmendActivity flow) {
    return ViewModelProviders.of(flow).get(ActivityFlowViewModel.class).getActivityData().buildActivity(Activity.class);
  }

  static int index(CreateAmendActivity flow) {
    return ((UserFlowView) flow.findViewById(R.id.activity_flow_view)).getCurrentIndex();
  }

  static View page(CreateAmendActivity flow) {
    return ViewModelProviders.of(flow).get(ActivityFlowViewModel.class).getFragment(index(flow)).getView();
  }

  static void choose(CreateAmendActivity flow, boolean yes) {
    page(flow).findViewById(yes ? R.id.createActivityYesButton : R.id.createActivityNoButton).performClick();
    next(flow);
  }

  static void time(CreateAmendActivity flow, int hours, int minutes) {
    ((CustomTimePicker) page(flow).findViewById(R.id.timePicker)).setTime(hours, minutes);
    next(flow);
  }

}
