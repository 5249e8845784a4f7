package app.activitylist;

import static app.home.HomeTest.await;
import static app.home.HomeTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.ContactRepository;
import app.auth.EmergencyContact;
import app.home.HomeTest;
import io.reactivex.schedulers.Schedulers;
import stub.backend.BackendStandIn;
import tended.tended.R;
import tended.tended.TestHost;
import tended.tended.TestWorkManager;
import tended.tended.activities.CreateAmendActivity;
import tended.tended.activities.MasterActivity;
import tended.tended.utils.CustomTimePicker;
import tended.tended.utils.flowview.UserFlowView;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ActivitiesTest {
  private BackendStandIn backend;

  @Before
  public void start() throws Exception {
    org.robolectric.shadows.ShadowLog.stream = System.out;
    backend = TestHost.startBackend(0);
    TestWorkManager.init(RuntimeEnvironment.getApplication());
    TestHost.bindBluetoothService();
  }

  @After
  public void stop() {
    backend.stop();
  }

  @Test
  public void createdThroughAllPages() throws Exception {
    Intent next = HomeTest.logIn(backend, "create@example.com");
    TestWorkManager.awaitIdle();
    ((ContactRepository) HomeTest.provided("contactRepositoryProvider"))
        .syncContacts(Collections.singletonList(new EmergencyContact("Ann", "0401")))
        .subscribeOn(Schedulers.io()).blockingGet();
    MasterActivity master = Robolectric.buildActivity(MasterActivity.class, next).setup().get();
    ((BottomNavigationView) master.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.main_menu_action_activities);
    idle();
    master.findViewById(R.id.activityListFAB).performClick();
    idle();
    ViewPager pager = master.findViewById(R.id.activity_list_view_pager);
    System.out.println("PAGE " + pager.getCurrentItem());
    RecyclerView defaults = master.findViewById(R.id.default_activity_list);
    for (String t : new String[] {"defaults", "mobile_images", "contacts"}) System.out.println("TABLE " + t + " " + ((tended.tended.database.TendedDatabase) HomeTest.provided("databaseProvider")).query("select count(*) from " + t, null).getCount());
    await(() -> defaults.getAdapter().getItemCount() > 1);
    System.out.println("DEFAULTS " + defaults.getAdapter().getItemCount());
    pager.setCurrentItem(2, false);
    idle();
    master.findViewById(R.id.custom_activity_next_button).performClick();
    idle();
    Intent create = shadowOf(master).getNextStartedActivity();
    System.out.println("NEXT " + create);
    CreateAmendActivity flow = Robolectric.buildActivity(CreateAmendActivity.class, create).setup().get();
    idle();
    UserFlowView view = flow.findViewById(R.id.activity_flow_view);
    ((EditText) flow.findViewById(R.id.createActivityActivityName)).setText("Hike");
    next(flow);
    System.out.println("AT " + view.getCurrentIndex());
    RecyclerView images = flow.findViewById(R.id.imageList);
    await(() -> images.getChildCount() > 0);
    System.out.println("IMAGES " + images.getAdapter().getItemCount() + " children " + images.getChildCount());
    images.getChildAt(0).findViewById(R.id.previousActivityContainer).performClick();
    next(flow);
    System.out.println("AT " + view.getCurrentIndex());
    yes(flow, view, true);
    System.out.println("AT " + view.getCurrentIndex());
    ((CustomTimePicker) current(flow, view).findViewById(R.id.timePicker)).setTime(1, 30);
    next(flow);
    System.out.println("AT " + view.getCurrentIndex());
    yes(flow, view, false);
    System.out.println("AT " + view.getCurrentIndex());
    yes(flow, view, true);
    System.out.println("AT " + view.getCurrentIndex());
    yes(flow, view, true);
    System.out.println("AT " + view.getCurrentIndex());
    ((CustomTimePicker) current(flow, view).findViewById(R.id.timePicker)).setTime(0, 15);
    next(flow);
    System.out.println("AT " + view.getCurrentIndex());
    ((tended.tended.utils.RoundedEditText) current(flow, view).findViewById(R.id.notesRoundedTextEdit)).setText("Take water");
    next(flow);
    System.out.println("AT " + view.getCurrentIndex());
    RecyclerView contacts = current(flow, view).findViewById(R.id.contactList);
    await(() -> contacts.getChildCount() > 0);
    System.out.println("CONTACTS " + contacts.getAdapter().getItemCount() + " children " + contacts.getChildCount());
    contacts.getChildAt(0).findViewById(R.id.contactCardView).performClick();
    next(flow);
    System.out.println("AT " + view.getCurrentIndex());
    current(flow, view).findViewById(R.id.saveCustomSettingsButton).performClick();
    await(() -> flow.isFinishing());
    TestWorkManager.awaitIdle();
    System.out.println("RESULT " + shadowOf(flow).getResultCode());
  }

  static View current(CreateAmendActivity flow, UserFlowView view) {
    return androidx.lifecycle.ViewModelProviders.of(flow).get(app.account.viewmodels.ActivityFlowViewModel.class)
        .getFragment(view.getCurrentIndex()).getView();
  }

  static void yes(CreateAmendActivity flow, UserFlowView view, boolean yes) {
    current(flow, view).findViewById(yes ? R.id.createActivityYesButton : R.id.createActivityNoButton).performClick();
    next(flow);
  }

  static void next(CreateAmendActivity flow) {
    idle();
    flow.findViewById(R.id.flow_next_button).performClick();
    idle();
  }
}
