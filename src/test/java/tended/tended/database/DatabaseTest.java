package tended.tended.database;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import androidx.room.EmptyResultSetException;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.auth.ActivityContact;
import app.auth.EmergencyContact;
import app.auth.FirmwareRecord;
import app.auth.UserProfile;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import tended.tended.pojos.activities.Activity;

/**
 * The app's database as TendedDatabaseFactory opens it (the factory DaggerAppComponent provides),
 * used through its DAOs off the main thread, as the app's Rx chains do.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
  private static final EmergencyContact ANN = new EmergencyContact(7, "Ann", "0401");

  private final Context context = RuntimeEnvironment.getApplication();
  private TendedDatabase db;

  @Before
  public void open() {
    db = TendedDatabaseFactory.create(context);
  }

  @After
  public void close() {
    db.close();
  }

  @Test
  public void profileContactActivityAndDeviceRoundTrip() {
    UserProfile profile = new UserProfile();
    profile.setId(1);
    profile.setEmail("sam@example.com");
    profile.setFirstName("Sam");
    profile.setAvatarUri("file:/avatar.jpg");
    write(() -> db.settingsDao().insert(profile));
    assertEquals(profile, off(db.settingsDao().getUserOnce()));

    Activity hike = saveHikeWithAnn();
    assertEquals(hike, off(db.activityDao().getActivity(hike.getId())));
    assertEquals(singletonList(ANN), off(db.activityContactDao().getContactsByActivityId(hike.getId())));

    FirmwareRecord band = new FirmwareRecord("AA:BB:CC:DD:EE:FF", "1.0", "42");
    band.setReleaseDate(new Date(1000));
    write(() -> db.contactDao().insert(band));
    FirmwareRecord stored = off(db.contactDao().getRecordByName("AA:BB:CC:DD:EE:FF"));
    assertEquals("42", stored.getProductCode());
    assertEquals(Integer.valueOf(42), stored.getBuildNumber());
    assertEquals(new Date(1000), stored.getReleaseDate());
  }

  /** A version 7 file goes through the three steps the code defines (7 to 8, 8 to 9, 9 to 10) and keeps its rows. */
  @Test
  public void migrationFromVersion7KeepsTheRows() {
    write(() -> db.workInputDao().insert(ANN));
    SupportSQLiteDatabase file = db.getOpenHelper().getWritableDatabase();
    for (String sql : new String[] {"DROP TABLE activities", "DROP TABLE defaults", "DROP TABLE mobile_images",
        "DROP TABLE work_input", "DROP TABLE devices",
        "CREATE TABLE activities (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name, checkInEnabled, checkInFrequency, "
            + "autoCheckInEnabled, fallDetectorEnabled, fallSeverity, moveDetectorEnabled, noMoveTime, icon, defaultId, "
            + "importantInfo, timeLastStarted)",
        "CREATE TABLE defaults (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name, checkInEnabled, checkInFrequency, "
            + "autoCheckInEnabled, fallDetectorEnabled, fallSeverity, moveDetectorEnabled, noMoveTime, icon)",
        "CREATE TABLE devices (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, address, lastConnectedDate, "
            + "productIteration, firmwareVersion)"}) {
      file.execSQL(sql);
    }
    file.execSQL("INSERT INTO activities (id, name) VALUES (?, ?)", new Object[] {-2, "Hike"});
    file.execSQL("INSERT INTO activities_contacts VALUES (?, ?)", new Object[] {-2, ANN.getContactId()});
    file.execSQL("INSERT INTO devices (address, firmwareVersion) VALUES (?, ?)", new Object[] {"AA:BB", "1.2.3"});
    file.setVersion(7);
    db.close();

    db = TendedDatabaseFactory.create(context);
    assertEquals("Hike", off(db.activityDao().getActivity(-2)).getName());
    assertEquals(singletonList(ANN), off(db.activityContactDao().getContactsByActivityId(-2)));
    FirmwareRecord band = off(db.contactDao().getRecordByName("AA:BB"));
    assertEquals("1.2.3", band.getProductCode());
    assertNull(band.getBuildNumber());
  }

  /** Editing an activity keeps its row and links; deleting it removes both. Forgetting a device deletes its row. */
  @Test
  public void updateKeepsAnActivityDeleteRemovesItAndForgetRemovesTheDevice() {
    Activity hike = saveHikeWithAnn();
    int hikeId = hike.getId();
    hike.setName("Walk");
    write(() -> db.activityDao().updateActivity(hike));
    assertEquals("Walk", off(db.activityDao().getActivity(hikeId)).getName());
    assertEquals(singletonList(ANN), off(db.activityContactDao().getContactsByActivityId(hikeId)));

    write(() -> db.activityDao().deleteActivityEntity(hike));
    db.activityDao().getActivity(hikeId).subscribeOn(Schedulers.io()).test()
        .awaitDone(5, TimeUnit.SECONDS).assertError(EmptyResultSetException.class);
    assertTrue(off(db.activityContactDao().getContactsByActivityId(hikeId)).isEmpty());

    write(() -> db.contactDao().insert(new FirmwareRecord("AA:BB")));
    int bandId = off(db.contactDao().getRecordByName("AA:BB")).getPosition();
    FirmwareRecord band = off(db.contactDao().getRecordById(bandId));
    write(() -> db.contactDao().delete(band));
    assertTrue(off(db.contactDao().getAllRecords()).isEmpty());
  }

  /** Stores Ann, then an activity linked to her, as ActivityRepository.insertActivity does. */
  private Activity saveHikeWithAnn() {
    Activity hike = new Activity();
    hike.setName("Hike");
    hike.setCheckInEnabled(true);
    hike.setCheckInFrequency("01:00");
    hike.setAutoCheckInEnabled(false);
    hike.setFallDetectionEnabled(true);
    hike.setFallSeverity(2);
    hike.setMoveDetectionEnabled(true);
    hike.setNoMoveTime("00:10");
    hike.setImage(Uri.parse("file:/hike.jpg"));
    hike.setParentId(4);
    hike.setImportantInfo("Asthma");
    hike.setDate(new Date(2000));
    write(() -> {
      db.workInputDao().insert(ANN);
      db.activityDao().addNewActivity(hike);
      db.activityContactDao().insert(new ActivityContact(hike.getId(), ANN.getContactId()));
    });
    return hike;
  }

  /** Room refuses the main thread, which is the test's. */
  private static void write(Action action) {
    Completable.fromAction(action).subscribeOn(Schedulers.io()).blockingAwait();
  }

  private static <T> T off(Single<T> query) {
    return query.subscribeOn(Schedulers.io()).blockingGet();
  }
}
