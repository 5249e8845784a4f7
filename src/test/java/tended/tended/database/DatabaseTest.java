package tended.tended.database;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.EmptyResultSetException;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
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
import io.reactivex.subscribers.TestSubscriber;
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

    int hikeId = saveHikeWithAnn();
    Activity hike = off(db.activityDao().getActivity(hikeId));
    assertEquals("Hike", hike.getName());
    assertEquals("01:00", hike.getCheckInFrequency());
    assertEquals(singletonList(ANN), off(db.activityContactDao().getContactsByActivityId(hikeId)));

    FirmwareRecord band = new FirmwareRecord("AA:BB:CC:DD:EE:FF", "1.0", "42");
    band.setReleaseDate(new Date(1000));
    write(() -> db.contactDao().insert(band));
    FirmwareRecord stored = off(db.contactDao().getRecordByName("AA:BB:CC:DD:EE:FF"));
    assertEquals("42", stored.getProductCode());
    assertEquals(Integer.valueOf(42), stored.getBuildNumber());
    assertEquals(new Date(1000), stored.getReleaseDate());
  }

  @Test
  public void observedContactsEmitAgainAfterAWrite() {
    TestSubscriber<List<EmergencyContact>> contacts = db.workInputDao().getActivities().test();
    contacts.awaitCount(1);
    write(() -> db.workInputDao().insert(ANN));
    contacts.awaitCount(2);
    contacts.assertValueAt(1, singletonList(ANN));
    contacts.dispose();
  }

  /** A version 9 file (devices without buildNumber) is opened through MIGRATION_9_10, keeping its rows. */
  @Test
  public void migrationFromVersion9KeepsTheDevices() {
    SupportSQLiteDatabase file = db.getOpenHelper().getWritableDatabase();
    file.execSQL("DROP TABLE devices");
    file.execSQL("CREATE TABLE devices (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, address TEXT, "
        + "lastConnectedDate INTEGER, productIteration REAL, firmwareVersion TEXT)");
    file.execSQL("INSERT INTO devices (address, firmwareVersion) VALUES ('AA:BB', '1.2.3')");
    file.setVersion(9);
    db.close();

    db = TendedDatabaseFactory.create(context);
    FirmwareRecord band = off(db.contactDao().getRecordByName("AA:BB"));
    assertEquals("1.2.3", band.getProductCode());
    assertNull(band.getBuildNumber());
  }

  /** Editing an activity keeps its row and links; deleting it removes both. Forgetting a device deletes its row. */
  @Test
  public void updateKeepsAnActivityDeleteRemovesItAndForgetRemovesTheDevice() {
    int hikeId = saveHikeWithAnn();
    Activity hike = off(db.activityDao().getActivity(hikeId));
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
  private int saveHikeWithAnn() {
    Activity hike = new Activity();
    hike.setName("Hike");
    hike.setCheckInEnabled(true);
    hike.setCheckInFrequency("01:00");
    return off(() -> {
      db.workInputDao().insert(ANN);
      int id = (int) db.activityDao().addNewActivity(hike);
      db.activityContactDao().insert(new ActivityContact(id, ANN.getContactId()));
      return id;
    });
  }

  /** Room refuses the main thread, which is the test's. */
  private static void write(Action action) {
    Completable.fromAction(action).subscribeOn(Schedulers.io()).blockingAwait();
  }

  private static <T> T off(Callable<T> call) {
    return off(Single.fromCallable(call));
  }

  private static <T> T off(Single<T> query) {
    return query.subscribeOn(Schedulers.io()).blockingGet();
  }
}
