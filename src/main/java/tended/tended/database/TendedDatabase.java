/*
 * Declares the Room database as an abstract class whose abstract accessors each return one DAO;
 * Room.databaseBuilder in the factory supplies the concrete subclass that implements them against
 * tended.db.
 */
package tended.tended.database;

import androidx.room.RoomDatabase;

import tended.tended.database.dao.ActivityContactDao;
import tended.tended.database.dao.ActivityDao;
import tended.tended.database.dao.ActivityDao2;
import tended.tended.database.dao.ActivityRecordDao;
import tended.tended.database.dao.DefaultActivityDao;
import tended.tended.database.dao.DefaultSearchDao;
import tended.tended.database.dao.HealthInfoDao;
import tended.tended.database.dao.ReadingDao;
import tended.tended.database.dao.SearchTermDao;
import tended.tended.database.dao.TaskDao;
import tended.tended.database.dao.UserDetailsDao;
import tended.tended.database.dao.WorkInputDao;

public abstract class TendedDatabase extends RoomDatabase {
    /**
     * Returns the interface that ActivityContactDaoImpl implements over activities_contacts.
     */
    public abstract ActivityContactDao activityContactDao();
    /**
     * Returns ActivityDao, whose addNewActivity assigns negative ids to custom activities before
     * inserting.
     */
    public abstract ActivityDao activityDao();
    public abstract HealthInfoDao defaultDao();
    public abstract DefaultActivityDao deviceDao();
    public abstract DefaultSearchDao pendingUpdateDao();
    public abstract SearchTermDao userDao();
    public abstract UserDetailsDao settingsDao();
    public abstract ActivityRecordDao contactDao();
    public abstract TaskDao reminderDao();
    public abstract WorkInputDao notificationDao();
    public abstract ReadingDao mobileImageDao();
    public abstract ActivityDao2 workInputDao();

}
