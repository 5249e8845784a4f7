package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.activitylist.ActivityListFlowFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import stub.backend.BackendStandIn;
import tended.tended.R;
import tended.tended.TestHost;
import tended.tended.TestWorkManager;
import tended.tended.activities.LoginActivity;
import tended.tended.activities.MasterActivity;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class HomeTest {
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

  /** Signs up an account on the stand-in and logs in through the login screen; returns the main screen. */
  public static Intent logIn(BackendStandIn backend, String email) throws Exception {
    backend.addUser(email, "secret12");
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    login.goToLoginFragment(null);
    idle();
    ((EditText) login.findViewById(R.id.emailText)).setText(email);
    ((EditText) login.findViewById(R.id.passwordText)).setText("secret12");
    login.findViewById(R.id.login_button).performClick();
    await(() -> login.isFinishing());
    Intent next = shadowOf(login).getNextStartedActivity();
    assertEquals(MasterActivity.class.getName(), next.getComponent().getClassName());
    return next;
  }

  @Test
  public void tabsSwitchAndBackReturnsHome() throws Exception {
    MasterActivity master = Robolectric.buildActivity(MasterActivity.class, logIn(backend, "tabs@example.com")).setup().get();
    assertTrue(current(master) instanceof HomeWrapperFragment);
    BottomNavigationView tabs = master.findViewById(R.id.bottom_navigation);
    tabs.setSelectedItemId(R.id.main_menu_action_activities);
    idle();
    assertTrue(current(master) instanceof ActivityListFlowFragment);
    master.onBackPressed();
    idle();
    assertTrue(current(master) instanceof HomeWrapperFragment);
  }

  @Test
  public void withoutARunningActivityHomeShowsRecentActivitiesAndTheWeeksGraph() throws Exception {
    Intent main = logIn(backend, "recent@example.com");
    app.account.ActivityRepository activities = provided("activityRepositoryProvider");
    for (String name : new String[] {"Walk", "Swim"}) {
      tended.tended.pojos.activities.Activity activity = new tended.tended.pojos.activities.Activity();
      activity.setName(name);
      activities.insertActivity(activity).subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingAwait();
    }
    java.util.List<Float> week = java.util.Arrays.asList(0f, 9000000f, 0f, 0f, 0f, 0f, 0f);
    activities.loadGraphData();
    activities.saveGraphData(week);
    MasterActivity master = Robolectric.buildActivity(MasterActivity.class, main).setup().get();
    android.widget.TextView top = master.findViewById(R.id.homeStartActivityCardText);
    await(() -> top.getText().length() > 0);
    System.out.println("TOP " + top.getText() + " / " + ((android.widget.TextView) master.findViewById(R.id.homePreviousActivityNameTop)).getText());
    System.out.println("WEEK " + ((android.widget.TextView) master.findViewById(R.id.activityThisWeekTime)).getText());
    System.out.println("LABEL " + master.findViewById(R.id.graph_activity_time_label).getVisibility());
    com.androidplot.xy.XYPlot chart = master.findViewById(R.id.homeActivityChart);
    System.out.println("SERIES " + chart.getRegistry().getSeriesList());
    com.androidplot.xy.XYSeries series = (com.androidplot.xy.XYSeries) chart.getRegistry().getSeriesList().get(0);
    for (int i = 0; i < series.size(); i++) System.out.println("Y " + series.getX(i) + " " + series.getY(i));
  }

  private static Object current(MasterActivity master) {
    return master.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
  }

  @SuppressWarnings("unchecked")
  public static <T> T provided(String provider) {
    return ((javax.inject.Provider<T>) org.robolectric.util.ReflectionHelpers.getField(
        ((tended.tended.application.TendedApplication) RuntimeEnvironment.getApplication()).component, provider)).get();
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  public static void await(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 500 && !condition.call(); i++) {
      Thread.sleep(10);
      idle();
    }
    assertTrue(condition.call());
  }
}
