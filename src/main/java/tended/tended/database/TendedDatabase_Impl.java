/*
 * Defines the SQLite schema for version 10 of this Room database and gives lazily built DAO
 * instances to callers. createOpenHelper wraps a RoomOpenHelper delegate that creates, drops,
 * opens and validates the twelve tables, and hands it to the configured SQLiteOpenHelper factory.
 * Room calls the delegate's callbacks at fixed points: createAllTables and onCreate on a new file,
 * onValidateSchema after create or migration, and onOpen on every open. clearAllTables empties
 * every table in one transaction and then compacts the file. Each DAO accessor builds its
 * implementation once, under the database's lock, and stores it in a volatile field.
 */
package tended.tended.database;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import tended.tended.database.dao.ActivityContactDao;
import tended.tended.database.dao.ActivityContactDaoImpl;
import tended.tended.database.dao.ActivityDao;
import tended.tended.database.dao.ActivityDaoImpl;
import tended.tended.database.dao.ActivityDao2;
import tended.tended.database.dao.ContactDaoImpl;
import tended.tended.database.dao.DefaultActivityDao;
import tended.tended.database.dao.DefaultActivityDaoImpl;
import tended.tended.database.dao.DefaultSearchDao;
import tended.tended.database.dao.DefaultSearchDaoImpl;
import tended.tended.database.dao.ActivityRecordDao;
import tended.tended.database.dao.DeviceDaoImpl;
import tended.tended.database.dao.ReadingDao;
import tended.tended.database.dao.PendingUpdateDaoImpl;
import tended.tended.database.dao.HealthInfoDao;
import tended.tended.database.dao.HealthInfoDaoImpl;
import tended.tended.database.dao.TaskDao;
import tended.tended.database.dao.MobileImageDaoImpl;
import tended.tended.database.dao.UserDetailsDao;
import tended.tended.database.dao.UserDetailsDaoImpl;
import tended.tended.database.dao.SearchTermDao;
import tended.tended.database.dao.SearchTermDaoImpl;
import tended.tended.database.dao.WorkInputDao;
import tended.tended.database.dao.WorkInputDaoImpl;

/**
 * Each accessor below returns the DAO interface that TendedDatabase declares, backed by a concrete
 * implementation that receives this database. The identity hash passed to RoomOpenHelper must stay
 * equal to the one written into room_master_table, or Room rejects the file on open.
 */
public final class TendedDatabase_Impl extends TendedDatabase {
  /**
   * Holds the ActivityDaoImpl built by activityDao(). It stays null until first use, and volatile
   * makes a fully built instance visible to other threads without locking.
   */
  private volatile ActivityDao defaultDao;

  /**
   * Holds the DefaultActivityDaoImpl returned by deviceDao(). It stays null until the first call.
   */
  private volatile DefaultActivityDao profileDao;

  /**
   * Holds the DefaultSearchDaoImpl returned by pendingUpdateDao(). It stays null until the first
   * call.
   */
  private volatile DefaultSearchDao healthDao;

  /**
   * Holds the ActivityContactDaoImpl returned by activityContactDao(). It stays null until the
   * first call.
   */
  private volatile ActivityContactDao activityDao;

  /**
   * Holds the ContactDaoImpl that workInputDao() returns as an ActivityDao2. It stays null until
   * the first call.
   */
  private volatile ActivityDao2 contactDao;

  /**
   * Holds the UserDetailsDaoImpl returned by settingsDao(). It stays null until the first call.
   */
  private volatile UserDetailsDao workInputDao;

  /**
   * Holds the HealthInfoDaoImpl returned by defaultDao(). It stays null until the first call.
   */
  private volatile HealthInfoDao pendingUpdateDao;

  /**
   * Holds the DeviceDaoImpl that contactDao() returns as an ActivityRecordDao. It stays null until
   * the first call.
   */
  private volatile ActivityRecordDao deviceDao;

  /**
   * Holds the SearchTermDaoImpl returned by userDao(). It stays null until the first call.
   */
  private volatile SearchTermDao defaultActivityJoinDao;

  /**
   * Holds the PendingUpdateDaoImpl that mobileImageDao() returns as a ReadingDao. It stays null
   * until the first call.
   */
  private volatile ReadingDao searchTermDao;

  /**
   * Holds the MobileImageDaoImpl that reminderDao() returns as a TaskDao. It stays null until the
   * first call.
   */
  private volatile TaskDao mobileImageDao;

  /**
   * Holds the WorkInputDaoImpl returned by notificationDao(). It stays null until the first call.
   */
  private volatile WorkInputDao activityContactsDao;

  /**
   * Room calls this once while building the database to get the helper that opens the file. The
   * returned helper has not opened the database yet; the first getWritableDatabase or
   * getReadableDatabase triggers create, migrate, validate and open through the callback built
   * here.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 10 given to the delegate is the schema version. When a file on disk has a lower version,
    // Room runs the configured migrations from that version up to 10. It calls onValidateSchema
    // afterwards, and it compares the stored identity hash with the first hash string passed
    // below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // activities references mobile_images before that table is created further down. SQLite
        // checks foreign keys when rows change, not when a table is declared, so this order works.
        // Deleting an image sets mobileImageId to NULL in the rows that point to it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `activities` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `checkInEnabled` INTEGER, `checkInFrequency` TEXT, `autoCheckInEnabled` INTEGER, `fallDetectorEnabled` INTEGER, `fallSeverity` INTEGER, `moveDetectorEnabled` INTEGER, `noMoveTime` TEXT, `mobileImageId` INTEGER, `icon` TEXT, `defaultId` INTEGER, `importantInfo` TEXT, `timeLastStarted` INTEGER, FOREIGN KEY(`mobileImageId`) REFERENCES `mobile_images`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )");
        // Indexes the child side of the foreign key. Without it, SQLite would scan all of
        // activities each time a mobile_images row is deleted, to find the rows to set to NULL.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_activities_mobileImageId` ON `activities` (`mobileImageId`)");
        // defaults has the same columns as activities except defaultId, importantInfo and
        // timeLastStarted. It carries the same SET NULL link to mobile_images.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `defaults` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `checkInEnabled` INTEGER, `checkInFrequency` TEXT, `autoCheckInEnabled` INTEGER, `fallDetectorEnabled` INTEGER, `fallSeverity` INTEGER, `moveDetectorEnabled` INTEGER, `noMoveTime` TEXT, `mobileImageId` INTEGER, `icon` TEXT, FOREIGN KEY(`mobileImageId`) REFERENCES `mobile_images`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_defaults_mobileImageId` ON `defaults` (`mobileImageId`)");
        // A many-to-many join table. The composite primary key stops the same pair from appearing
        // twice. Deleting or renumbering a row in defaults or default_search_terms cascades into
        // the join rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `default_activity_search_terms` (`defaultId` INTEGER NOT NULL, `searchTermId` INTEGER NOT NULL, PRIMARY KEY(`defaultId`, `searchTermId`), FOREIGN KEY(`defaultId`) REFERENCES `defaults`(`id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`searchTermId`) REFERENCES `default_search_terms`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // The primary key index already leads with defaultId, so lookups by defaultId use it.
        // Lookups and cascades by searchTermId need this separate index.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_default_activity_search_terms_searchTermId` ON `default_activity_search_terms` (`searchTermId`)");
        // Links activities to contacts with cascades on both sides. Removing an activity or a
        // contact removes its join rows, as long as foreign keys are switched on for the
        // connection.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `activities_contacts` (`activityId` INTEGER NOT NULL, `contactId` INTEGER NOT NULL, PRIMARY KEY(`activityId`, `contactId`), FOREIGN KEY(`activityId`) REFERENCES `activities`(`id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`contactId`) REFERENCES `contacts`(`contactId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Only contactId needs its own index here, because activityId is the leading column of the
        // composite primary key.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_activities_contacts_contactId` ON `activities_contacts` (`contactId`)");
        // contactId is the only INTEGER primary key column and has no NOT NULL. SQLite treats such
        // a column as the rowid, so inserting NULL gives it the next rowid instead of storing
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`contactId` INTEGER, `contactName` TEXT, `phoneNumber` TEXT, PRIMARY KEY(`contactId`))");
        // id has no AUTOINCREMENT, so the caller must supply it on every insert. Inserting a
        // second row with the same id breaks the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_details` (`id` INTEGER NOT NULL, `email` TEXT, `firstName` TEXT, `lastName` TEXT, `birthday` TEXT, `sex` TEXT, `avatarUri` TEXT, PRIMARY KEY(`id`))");
        // healthId works like user_details.id: the caller supplies the key and it is never
        // generated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `health_info` (`healthId` INTEGER NOT NULL, `bloodType` TEXT, `allergies` TEXT, `existingHealthConditions` TEXT, `height` INTEGER, `weight` REAL, `medication` TEXT, PRIMARY KEY(`healthId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `devices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `address` TEXT, `lastConnectedDate` INTEGER, `productIteration` REAL, `firmwareVersion` TEXT, `buildNumber` INTEGER)");
        // A unique index. A second device with the same address fails to insert. SQLite still
        // accepts more than one row whose address is NULL.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_devices_address` ON `devices` (`address`)");
        // Holds the search terms that default_activity_search_terms links to defaults.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `default_search_terms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `searchTermString` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pending_updates` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `description` TEXT, `firmwareVersion` TEXT, `productIteration` REAL, `productCode` TEXT, `danger` TEXT, `releaseDate` TEXT, `downloadUri` TEXT)");
        // Unlike most tables here, the mobile_images key is supplied by the caller, not generated.
        // Rows in activities and defaults refer to it through mobileImageId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mobile_images` (`id` INTEGER NOT NULL, `imageName` TEXT, `firmwareIcon` TEXT, `mobileImageUri` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `work_input` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT, `inputData` TEXT)");
        // Each uuid can appear in at most one work_input row, so an insert with a repeated uuid
        // fails or, under a REPLACE conflict strategy, replaces the old row.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_work_input_uuid` ON `work_input` (`uuid`)");
        // Room's own bookkeeping table. It is not in dropAllTables, clearAllTables or the
        // invalidation tracker list.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash. On later opens Room compares this stored value with the
        // hash given to RoomOpenHelper to detect a schema that does not match this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '64bd3599b814f5077eed9f6d47f8da21')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Rows in activities_contacts and default_activity_search_terms cascade on delete, but
        // dropping the parent first still works here. Each join table is dropped right after, so
        // no orphaned rows are left.
        _db.execSQL("DROP TABLE IF EXISTS `activities`");
        _db.execSQL("DROP TABLE IF EXISTS `defaults`");
        _db.execSQL("DROP TABLE IF EXISTS `default_activity_search_terms`");
        _db.execSQL("DROP TABLE IF EXISTS `activities_contacts`");
        _db.execSQL("DROP TABLE IF EXISTS `contacts`");
        _db.execSQL("DROP TABLE IF EXISTS `user_details`");
        _db.execSQL("DROP TABLE IF EXISTS `health_info`");
        _db.execSQL("DROP TABLE IF EXISTS `devices`");
        _db.execSQL("DROP TABLE IF EXISTS `default_search_terms`");
        _db.execSQL("DROP TABLE IF EXISTS `pending_updates`");
        _db.execSQL("DROP TABLE IF EXISTS `mobile_images`");
        _db.execSQL("DROP TABLE IF EXISTS `work_input`");
        // mCallbacks is null when the builder registered none, so each callback loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before anything else, because the invalidation tracker set
        // up below and any callback may use it through this object.
        mDatabase = _db;
        // SQLite turns foreign key enforcement off by default and the setting is per connection,
        // so it is switched on at every open. Without it, the CASCADE and SET NULL rules declared
        // above would not run.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Creates the temporary triggers and tracking table that let Room notify observers when
        // the tables listed in createInvalidationTracker change.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Room's helper that removes FTS content-sync triggers after a migration. createAllTables
        // declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map capacity 14 equals the number of columns in the activities CREATE statement.
        // Each column's arguments are name, declared type, not-null flag, position in the primary
        // key (0 when not part of it), default value and origin.
        final HashMap<String, TableInfo.Column> _columnsActivities = new HashMap<String, TableInfo.Column>(14);
        // id is the only NOT NULL column and the first primary key column. This matches INTEGER
        // PRIMARY KEY AUTOINCREMENT NOT NULL in createAllTables.
        _columnsActivities.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivities.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivities.put("checkInEnabled", new TableInfo.Column("checkInEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivities.put("checkInFrequency", new TableInfo.Column("checkInFrequency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivities.put("autoCheckInEnabled", new TableInfo.Column("autoCheckInEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivities.put("fallDetectorEnabled", new TableInfo.Column("fallDetectorEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivities.put("fallSeverity", new TableInfo.Column("fallSeverity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivities.put("moveDetectorEnabled", new TableInfo.Column("moveDetectorEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivities.put("noMoveTime", new TableInfo.Column("noMoveTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivities.put("mobileImageId", new TableInfo.Column("mobileImageId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivities.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivities.put("defaultId", new TableInfo.Column("defaultId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivities.put("importantInfo", new TableInfo.Column("importantInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivities.put("timeLastStarted", new TableInfo.Column("timeLastStarted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActivities = new HashSet<TableInfo.ForeignKey>(1);
        // The ForeignKey arguments are parent table, ON DELETE action, ON UPDATE action, child
        // columns and parent columns. So this reads as deleting a mobile_images row sets
        // mobileImageId to NULL, and updating it does nothing.
        _foreignKeysActivities.add(new TableInfo.ForeignKey("mobile_images", "SET NULL", "NO ACTION", Arrays.asList("mobileImageId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesActivities = new HashSet<TableInfo.Index>(1);
        _indicesActivities.add(new TableInfo.Index("index_activities_mobileImageId", false, Arrays.asList("mobileImageId")));
        // These expected values must change together with the CREATE statements above. If the two
        // disagree, every newly created database fails validation on its first open.
        final TableInfo _infoActivities = new TableInfo("activities", _columnsActivities, _foreignKeysActivities, _indicesActivities);
        final TableInfo _existingActivities = TableInfo.read(_db, "activities");
        // TableInfo equality checks columns, foreign keys and indices together. A missing index or
        // a changed ON DELETE action fails this check just as a renamed column would.
        if (! _infoActivities.equals(_existingActivities)) {
          return new RoomOpenHelper.ValidationResult(false, "activities(tended.tended.pojos.activities.BaseActivity).\n"
                  + " Expected:\n" + _infoActivities + "\n"
                  + " Found:\n" + _existingActivities);
        }
        // Eleven columns, matching the defaults CREATE statement. It has the same foreign key and
        // index pattern as activities.
        final HashMap<String, TableInfo.Column> _columnsDefaults = new HashMap<String, TableInfo.Column>(11);
        _columnsDefaults.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDefaults.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDefaults.put("checkInEnabled", new TableInfo.Column("checkInEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDefaults.put("checkInFrequency", new TableInfo.Column("checkInFrequency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDefaults.put("autoCheckInEnabled", new TableInfo.Column("autoCheckInEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDefaults.put("fallDetectorEnabled", new TableInfo.Column("fallDetectorEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDefaults.put("fallSeverity", new TableInfo.Column("fallSeverity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDefaults.put("moveDetectorEnabled", new TableInfo.Column("moveDetectorEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDefaults.put("noMoveTime", new TableInfo.Column("noMoveTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDefaults.put("mobileImageId", new TableInfo.Column("mobileImageId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDefaults.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDefaults = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysDefaults.add(new TableInfo.ForeignKey("mobile_images", "SET NULL", "NO ACTION", Arrays.asList("mobileImageId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesDefaults = new HashSet<TableInfo.Index>(1);
        _indicesDefaults.add(new TableInfo.Index("index_defaults_mobileImageId", false, Arrays.asList("mobileImageId")));
        final TableInfo _infoDefaults = new TableInfo("defaults", _columnsDefaults, _foreignKeysDefaults, _indicesDefaults);
        final TableInfo _existingDefaults = TableInfo.read(_db, "defaults");
        if (! _infoDefaults.equals(_existingDefaults)) {
          return new RoomOpenHelper.ValidationResult(false, "defaults(tended.tended.pojos.activities.BaseDefaultActivity).\n"
                  + " Expected:\n" + _infoDefaults + "\n"
                  + " Found:\n" + _existingDefaults);
        }
        final HashMap<String, TableInfo.Column> _columnsDefaultActivitySearchTerms = new HashMap<String, TableInfo.Column>(2);
        // Primary key positions 1 and 2 record the order of PRIMARY KEY(defaultId, searchTermId).
        // Swapping them in the DDL would fail this check.
        _columnsDefaultActivitySearchTerms.put("defaultId", new TableInfo.Column("defaultId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDefaultActivitySearchTerms.put("searchTermId", new TableInfo.Column("searchTermId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDefaultActivitySearchTerms = new HashSet<TableInfo.ForeignKey>(2);
        // Both actions are CASCADE, so the first string (on delete) and the second (on update)
        // both match the DDL.
        _foreignKeysDefaultActivitySearchTerms.add(new TableInfo.ForeignKey("defaults", "CASCADE", "CASCADE", Arrays.asList("defaultId"), Arrays.asList("id")));
        _foreignKeysDefaultActivitySearchTerms.add(new TableInfo.ForeignKey("default_search_terms", "CASCADE", "CASCADE", Arrays.asList("searchTermId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesDefaultActivitySearchTerms = new HashSet<TableInfo.Index>(1);
        _indicesDefaultActivitySearchTerms.add(new TableInfo.Index("index_default_activity_search_terms_searchTermId", false, Arrays.asList("searchTermId")));
        final TableInfo _infoDefaultActivitySearchTerms = new TableInfo("default_activity_search_terms", _columnsDefaultActivitySearchTerms, _foreignKeysDefaultActivitySearchTerms, _indicesDefaultActivitySearchTerms);
        final TableInfo _existingDefaultActivitySearchTerms = TableInfo.read(_db, "default_activity_search_terms");
        if (! _infoDefaultActivitySearchTerms.equals(_existingDefaultActivitySearchTerms)) {
          return new RoomOpenHelper.ValidationResult(false, "default_activity_search_terms(tended.tended.pojos.DefaultActivitySearchTermJoin).\n"
                  + " Expected:\n" + _infoDefaultActivitySearchTerms + "\n"
                  + " Found:\n" + _existingDefaultActivitySearchTerms);
        }
        final HashMap<String, TableInfo.Column> _columnsActivitiesContacts = new HashMap<String, TableInfo.Column>(2);
        _columnsActivitiesContacts.put("activityId", new TableInfo.Column("activityId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActivitiesContacts.put("contactId", new TableInfo.Column("contactId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActivitiesContacts = new HashSet<TableInfo.ForeignKey>(2);
        // Each foreign key is its own set entry. With two parents, both must match for the table
        // to validate.
        _foreignKeysActivitiesContacts.add(new TableInfo.ForeignKey("activities", "CASCADE", "CASCADE", Arrays.asList("activityId"), Arrays.asList("id")));
        _foreignKeysActivitiesContacts.add(new TableInfo.ForeignKey("contacts", "CASCADE", "CASCADE", Arrays.asList("contactId"), Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesActivitiesContacts = new HashSet<TableInfo.Index>(1);
        _indicesActivitiesContacts.add(new TableInfo.Index("index_activities_contacts_contactId", false, Arrays.asList("contactId")));
        final TableInfo _infoActivitiesContacts = new TableInfo("activities_contacts", _columnsActivitiesContacts, _foreignKeysActivitiesContacts, _indicesActivitiesContacts);
        final TableInfo _existingActivitiesContacts = TableInfo.read(_db, "activities_contacts");
        if (! _infoActivitiesContacts.equals(_existingActivitiesContacts)) {
          return new RoomOpenHelper.ValidationResult(false, "activities_contacts(tended.tended.pojos.ActivityContactsJoin).\n"
                  + " Expected:\n" + _infoActivitiesContacts + "\n"
                  + " Found:\n" + _existingActivitiesContacts);
        }
        final HashMap<String, TableInfo.Column> _columnsContacts = new HashMap<String, TableInfo.Column>(3);
        // contactId is not marked not-null but is primary key position 1. This matches the
        // contacts DDL, where the column has no NOT NULL.
        _columnsContacts.put("contactId", new TableInfo.Column("contactId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("contactName", new TableInfo.Column("contactName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Tables with no foreign keys or indices still pass empty sets. The file must then have
        // none either for equality to hold.
        final HashSet<TableInfo.ForeignKey> _foreignKeysContacts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContacts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContacts = new TableInfo("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
        final TableInfo _existingContacts = TableInfo.read(_db, "contacts");
        if (! _infoContacts.equals(_existingContacts)) {
          return new RoomOpenHelper.ValidationResult(false, "contacts(tended.tended.pojos.Contact).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        final HashMap<String, TableInfo.Column> _columnsUserDetails = new HashMap<String, TableInfo.Column>(7);
        // id is not null and primary key position 1, with no autoincrement. That matches the
        // caller-supplied key in the DDL.
        _columnsUserDetails.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDetails.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDetails.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDetails.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDetails.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDetails.put("sex", new TableInfo.Column("sex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDetails.put("avatarUri", new TableInfo.Column("avatarUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserDetails = new TableInfo("user_details", _columnsUserDetails, _foreignKeysUserDetails, _indicesUserDetails);
        final TableInfo _existingUserDetails = TableInfo.read(_db, "user_details");
        if (! _infoUserDetails.equals(_existingUserDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "user_details(tended.tended.pojos.Profile).\n"
                  + " Expected:\n" + _infoUserDetails + "\n"
                  + " Found:\n" + _existingUserDetails);
        }
        final HashMap<String, TableInfo.Column> _columnsHealthInfo = new HashMap<String, TableInfo.Column>(7);
        // healthId is expected as a not-null first primary key column, just like user_details.id.
        _columnsHealthInfo.put("healthId", new TableInfo.Column("healthId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHealthInfo.put("bloodType", new TableInfo.Column("bloodType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHealthInfo.put("allergies", new TableInfo.Column("allergies", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHealthInfo.put("existingHealthConditions", new TableInfo.Column("existingHealthConditions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHealthInfo.put("height", new TableInfo.Column("height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // weight is the only REAL column in health_info, while height is INTEGER. The declared
        // types must match exactly.
        _columnsHealthInfo.put("weight", new TableInfo.Column("weight", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHealthInfo.put("medication", new TableInfo.Column("medication", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHealthInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHealthInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHealthInfo = new TableInfo("health_info", _columnsHealthInfo, _foreignKeysHealthInfo, _indicesHealthInfo);
        final TableInfo _existingHealthInfo = TableInfo.read(_db, "health_info");
        if (! _infoHealthInfo.equals(_existingHealthInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "health_info(tended.tended.pojos.Health).\n"
                  + " Expected:\n" + _infoHealthInfo + "\n"
                  + " Found:\n" + _existingHealthInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsDevices = new HashMap<String, TableInfo.Column>(6);
        _columnsDevices.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("lastConnectedDate", new TableInfo.Column("lastConnectedDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("productIteration", new TableInfo.Column("productIteration", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("firmwareVersion", new TableInfo.Column("firmwareVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("buildNumber", new TableInfo.Column("buildNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevices = new HashSet<TableInfo.Index>(1);
        // The true flag marks the index as unique, matching CREATE UNIQUE INDEX. A plain index
        // with the same name and column would fail validation.
        _indicesDevices.add(new TableInfo.Index("index_devices_address", true, Arrays.asList("address")));
        final TableInfo _infoDevices = new TableInfo("devices", _columnsDevices, _foreignKeysDevices, _indicesDevices);
        final TableInfo _existingDevices = TableInfo.read(_db, "devices");
        if (! _infoDevices.equals(_existingDevices)) {
          return new RoomOpenHelper.ValidationResult(false, "devices(tended.tended.pojos.Device).\n"
                  + " Expected:\n" + _infoDevices + "\n"
                  + " Found:\n" + _existingDevices);
        }
        final HashMap<String, TableInfo.Column> _columnsDefaultSearchTerms = new HashMap<String, TableInfo.Column>(2);
        // default_search_terms expects only an autoincrement id and a nullable text column, with
        // no foreign keys or indices of its own.
        _columnsDefaultSearchTerms.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDefaultSearchTerms.put("searchTermString", new TableInfo.Column("searchTermString", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDefaultSearchTerms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDefaultSearchTerms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDefaultSearchTerms = new TableInfo("default_search_terms", _columnsDefaultSearchTerms, _foreignKeysDefaultSearchTerms, _indicesDefaultSearchTerms);
        final TableInfo _existingDefaultSearchTerms = TableInfo.read(_db, "default_search_terms");
        if (! _infoDefaultSearchTerms.equals(_existingDefaultSearchTerms)) {
          return new RoomOpenHelper.ValidationResult(false, "default_search_terms(tended.tended.pojos.SearchTerm).\n"
                  + " Expected:\n" + _infoDefaultSearchTerms + "\n"
                  + " Found:\n" + _existingDefaultSearchTerms);
        }
        final HashMap<String, TableInfo.Column> _columnsPendingUpdates = new HashMap<String, TableInfo.Column>(9);
        // pending_updates has nine columns and no links to other tables. Only id is not null.
        _columnsPendingUpdates.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingUpdates.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingUpdates.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingUpdates.put("firmwareVersion", new TableInfo.Column("firmwareVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingUpdates.put("productIteration", new TableInfo.Column("productIteration", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingUpdates.put("productCode", new TableInfo.Column("productCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingUpdates.put("danger", new TableInfo.Column("danger", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingUpdates.put("releaseDate", new TableInfo.Column("releaseDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingUpdates.put("downloadUri", new TableInfo.Column("downloadUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingUpdates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingUpdates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPendingUpdates = new TableInfo("pending_updates", _columnsPendingUpdates, _foreignKeysPendingUpdates, _indicesPendingUpdates);
        final TableInfo _existingPendingUpdates = TableInfo.read(_db, "pending_updates");
        if (! _infoPendingUpdates.equals(_existingPendingUpdates)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_updates(tended.tended.pojos.DfuUpdate).\n"
                  + " Expected:\n" + _infoPendingUpdates + "\n"
                  + " Found:\n" + _existingPendingUpdates);
        }
        final HashMap<String, TableInfo.Column> _columnsMobileImages = new HashMap<String, TableInfo.Column>(4);
        // The expected key of mobile_images matches the DDL: not null, primary key position 1, and
        // no autoincrement.
        _columnsMobileImages.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileImages.put("imageName", new TableInfo.Column("imageName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileImages.put("firmwareIcon", new TableInfo.Column("firmwareIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileImages.put("mobileImageUri", new TableInfo.Column("mobileImageUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMobileImages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMobileImages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMobileImages = new TableInfo("mobile_images", _columnsMobileImages, _foreignKeysMobileImages, _indicesMobileImages);
        final TableInfo _existingMobileImages = TableInfo.read(_db, "mobile_images");
        if (! _infoMobileImages.equals(_existingMobileImages)) {
          return new RoomOpenHelper.ValidationResult(false, "mobile_images(tended.tended.pojos.MobileImage).\n"
                  + " Expected:\n" + _infoMobileImages + "\n"
                  + " Found:\n" + _existingMobileImages);
        }
        final HashMap<String, TableInfo.Column> _columnsWorkInput = new HashMap<String, TableInfo.Column>(3);
        _columnsWorkInput.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkInput.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkInput.put("inputData", new TableInfo.Column("inputData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkInput = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkInput = new HashSet<TableInfo.Index>(1);
        // The index on uuid must exist and be unique, matching index_work_input_uuid in
        // createAllTables.
        _indicesWorkInput.add(new TableInfo.Index("index_work_input_uuid", true, Arrays.asList("uuid")));
        final TableInfo _infoWorkInput = new TableInfo("work_input", _columnsWorkInput, _foreignKeysWorkInput, _indicesWorkInput);
        final TableInfo _existingWorkInput = TableInfo.read(_db, "work_input");
        if (! _infoWorkInput.equals(_existingWorkInput)) {
          return new RoomOpenHelper.ValidationResult(false, "work_input(tended.tended.pojos.WorkInput).\n"
                  + " Expected:\n" + _infoWorkInput + "\n"
                  + " Found:\n" + _existingWorkInput);
        }
        // Reached only when all twelve tables matched. The null message means there is nothing to
        // report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "64bd3599b814f5077eed9f6d47f8da21", "1bc1c6115399bd4b22d677daca089652");
    // The helper configuration uses the name from the Room builder. For an in-memory database that
    // name is null and no file is created.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the Room configuration decides which SQLite wrapper backs the helper. This
    // class depends only on the SupportSQLite interfaces.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Older platforms cannot defer foreign key checks, so they are switched off instead.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // defer_foreign_keys delays constraint checks until commit. That lets the tables be
        // emptied in any order without a check failing halfway through, and it resets on its own
        // at the end of the transaction.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Deleting activities first also deletes its activities_contacts rows through the cascade.
      // The explicit DELETE of that table below then removes whatever is left.
      _db.execSQL("DELETE FROM `activities`");
      _db.execSQL("DELETE FROM `defaults`");
      _db.execSQL("DELETE FROM `default_activity_search_terms`");
      _db.execSQL("DELETE FROM `activities_contacts`");
      _db.execSQL("DELETE FROM `contacts`");
      _db.execSQL("DELETE FROM `user_details`");
      _db.execSQL("DELETE FROM `health_info`");
      _db.execSQL("DELETE FROM `devices`");
      _db.execSQL("DELETE FROM `default_search_terms`");
      _db.execSQL("DELETE FROM `pending_updates`");
      _db.execSQL("DELETE FROM `mobile_images`");
      _db.execSQL("DELETE FROM `work_input`");
      // Marks the transaction to commit. If a DELETE throws, this line is skipped and
      // endTransaction rolls back every DELETE.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back, depending on whether setTransactionSuccessful was reached. On a
      // rollback the exception still propagates after the rest of this block.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces a full write-ahead log checkpoint so the deletions reach the main file. The cursor
      // is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction. If the caller wrapped this method in an outer
      // transaction, the file is left uncompacted instead of throwing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "activities","defaults","default_activity_search_terms","activities_contacts","contacts","user_details","health_info","devices","default_search_terms","pending_updates","mobile_images","work_input");
  }

  @Override
  public ActivityContactDao activityContactDao() {
    if (activityDao != null) {
      return activityDao;
    } else {
      synchronized(this) {
        if(activityDao == null) {
          activityDao = new ActivityContactDaoImpl(this);
        }
        return activityDao;
      }
    }
  }

  @Override
  public ActivityDao activityDao() {
    if (defaultDao != null) {
      return defaultDao;
    } else {
      synchronized(this) {
        if(defaultDao == null) {
          defaultDao = new ActivityDaoImpl(this);
        }
        return defaultDao;
      }
    }
  }

  @Override
  public ActivityDao2 workInputDao() {
    if (contactDao != null) {
      return contactDao;
    } else {
      synchronized(this) {
        if(contactDao == null) {
          contactDao = new ContactDaoImpl(this);
        }
        return contactDao;
      }
    }
  }

  @Override
  public DefaultActivityDao deviceDao() {
    if (profileDao != null) {
      return profileDao;
    } else {
      synchronized(this) {
        if(profileDao == null) {
          profileDao = new DefaultActivityDaoImpl(this);
        }
        return profileDao;
      }
    }
  }

  @Override
  public DefaultSearchDao pendingUpdateDao() {
    if (healthDao != null) {
      return healthDao;
    } else {
      synchronized(this) {
        if(healthDao == null) {
          healthDao = new DefaultSearchDaoImpl(this);
        }
        return healthDao;
      }
    }
  }

  @Override
  public ActivityRecordDao contactDao() {
    if (deviceDao != null) {
      return deviceDao;
    } else {
      synchronized(this) {
        if(deviceDao == null) {
          deviceDao = new DeviceDaoImpl(this);
        }
        return deviceDao;
      }
    }
  }

  @Override
  public ReadingDao mobileImageDao() {
    if (searchTermDao != null) {
      return searchTermDao;
    } else {
      synchronized(this) {
        if(searchTermDao == null) {
          searchTermDao = new PendingUpdateDaoImpl(this);
        }
        return searchTermDao;
      }
    }
  }

  @Override
  public HealthInfoDao defaultDao() {
    if (pendingUpdateDao != null) {
      return pendingUpdateDao;
    } else {
      synchronized(this) {
        if(pendingUpdateDao == null) {
          pendingUpdateDao = new HealthInfoDaoImpl(this);
        }
        return pendingUpdateDao;
      }
    }
  }

  @Override
  public TaskDao reminderDao() {
    if (mobileImageDao != null) {
      return mobileImageDao;
    } else {
      synchronized(this) {
        if(mobileImageDao == null) {
          mobileImageDao = new MobileImageDaoImpl(this);
        }
        return mobileImageDao;
      }
    }
  }

  @Override
  public UserDetailsDao settingsDao() {
    if (workInputDao != null) {
      return workInputDao;
    } else {
      synchronized(this) {
        if(workInputDao == null) {
          workInputDao = new UserDetailsDaoImpl(this);
        }
        return workInputDao;
      }
    }
  }

  @Override
  public SearchTermDao userDao() {
    if (defaultActivityJoinDao != null) {
      return defaultActivityJoinDao;
    } else {
      synchronized(this) {
        if(defaultActivityJoinDao == null) {
          defaultActivityJoinDao = new SearchTermDaoImpl(this);
        }
        return defaultActivityJoinDao;
      }
    }
  }

  @Override
  public WorkInputDao notificationDao() {
    if (activityContactsDao != null) {
      return activityContactsDao;
    } else {
      synchronized(this) {
        if(activityContactsDao == null) {
          activityContactsDao = new WorkInputDaoImpl(this);
        }
        return activityContactsDao;
      }
    }
  }
}
