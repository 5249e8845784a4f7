/*
 * Holds the schema upgrades Room runs when opening an older database file: version 7 to 8 adds
 * mobile images, 8 to 9 adds a work input table, and 9 to 10 adds a device build number. A table
 * whose shape changes is rebuilt: the old table is renamed, the new shape is created under the old
 * name, rows are copied with INSERT ... SELECT, and the renamed copy is dropped. The factory
 * passes migrationVersions and allMigrations together to Room's builder.
 */
package tended.tended.database;

final class Migrations {
    /**
     * Starting versions 1 to 6 have no migration; the factory hands them to
     * fallbackToDestructiveMigrationFrom, so a database at any of them is wiped and recreated
     * rather than upgraded.
     */
    static final int[] migrationVersions = new int[] { 1, 2, 3, 4, 5, 6 };

    /**
     * Creates mobile_images before activities and defaults are rebuilt, because their new
     * mobileImageId columns declare a foreign key to it.
     */
    static final androidx.room.migration.Migration MIGRATION_7_8 = new androidx.room.migration.Migration(7, 8) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Build new table structure
            database.execSQL("CREATE TABLE IF NOT EXISTS `mobile_images` (`id` INTEGER NOT NULL, " +
                    "`imageName` TEXT, " +
                    "`firmwareIcon` TEXT, " +
                    "`mobileImageUri` TEXT," +
                    "PRIMARY KEY(`id`))");

            // Copy activities to the new table without a mobile image
            database.execSQL("ALTER TABLE `activities` RENAME TO `temp_activities`");
            // The rename has freed the name, so IF NOT EXISTS creates the table here;
            // mobileImageId sits between noMoveTime and icon, and deleting its image sets it back
            // to NULL.
            database.execSQL("CREATE TABLE IF NOT EXISTS `activities` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`name` TEXT, " +
                    "`checkInEnabled` INTEGER, " +
                    "`checkInFrequency` TEXT, " +
                    "`autoCheckInEnabled` INTEGER, " +
                    "`fallDetectorEnabled` INTEGER, " +
                    "`fallSeverity` INTEGER, " +
                    "`moveDetectorEnabled` INTEGER, " +
                    "`noMoveTime` TEXT, " +
                    "`mobileImageId` INTEGER, " +
                    "`icon` TEXT, " +
                    "`defaultId` INTEGER, " +
                    "`importantInfo` TEXT, " +
                    "`timeLastStarted` INTEGER," +
                    "FOREIGN KEY(`mobileImageId`) REFERENCES `mobile_images`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL)");
            // No column list is given, so values go in by position and this SELECT order must
            // match the CREATE above; for example a row with id 5 and name Run arrives with
            // mobileImageId NULL and every other column unchanged.
            database.execSQL("INSERT INTO `activities` SELECT " +
                    "`id`, " +
                    "`name`, " +
                    "`checkInEnabled`, " +
                    "`checkInFrequency`, " +
                    "`autoCheckInEnabled`, " +
                    "`fallDetectorEnabled`, " +
                    "`fallSeverity`, " +
                    "`moveDetectorEnabled`, " +
                    "`noMoveTime`, " +
                    "NULL as mobileImageId, " +
                    "`icon`, " +
                    "`defaultId`, " +
                    "`importantInfo`, " +
                    "`timeLastStarted` " +
                    "FROM `temp_activities`");
            // Indexes the foreign-key column so lookups by image, and the SET NULL when an image
            // is deleted, need not scan the table.
            database.execSQL("CREATE INDEX `index_activities_mobileImageId` ON activities(mobileImageId)");
            // Dropping the renamed copy also removes any indexes and triggers still attached to
            // it.
            database.execSQL("DROP TABLE `temp_activities`");

            // Do the same for defaults but without last started
            database.execSQL("ALTER TABLE `defaults` RENAME TO `temp_defaults`");
            // The same shape as activities minus defaultId, importantInfo and timeLastStarted.
            database.execSQL("CREATE TABLE IF NOT EXISTS `defaults` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`name` TEXT, " +
                    "`checkInEnabled` INTEGER, " +
                    "`checkInFrequency` TEXT, " +
                    "`autoCheckInEnabled` INTEGER, " +
                    "`fallDetectorEnabled` INTEGER, " +
                    "`fallSeverity` INTEGER, " +
                    "`moveDetectorEnabled` INTEGER, " +
                    "`noMoveTime` TEXT, " +
                    "`mobileImageId` INTEGER, " +
                    "`icon` TEXT, " +
                    "FOREIGN KEY(`mobileImageId`) REFERENCES `mobile_images`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL)");

            // Positional copy again: eleven selected values for the eleven columns above, with
            // mobileImageId set to NULL.
            database.execSQL("INSERT INTO `defaults` SELECT " +
                    "`id`, " +
                    "`name`, " +
                    "`checkInEnabled`, " +
                    "`checkInFrequency`, " +
                    "`autoCheckInEnabled`, " +
                    "`fallDetectorEnabled`, " +
                    "`fallSeverity`, " +
                    "`moveDetectorEnabled`, " +
                    "`noMoveTime`, " +
                    "NULL as mobileImageId, " +
                    "`icon` " +
                    "FROM `temp_defaults`");
            database.execSQL("CREATE INDEX `index_defaults_mobileImageId` ON defaults(mobileImageId)");
            database.execSQL("DROP TABLE `temp_defaults`");
        }
    };

    static final androidx.room.migration.Migration MIGRATION_8_9 = new androidx.room.migration.Migration(8, 9) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Add new work input table
            database.execSQL("CREATE TABLE IF NOT EXISTS `work_input` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`uuid` TEXT, " +
                    "`inputData` TEXT)");
            // A second row with the same uuid now fails on insert; SQLite treats NULLs as
            // distinct, so several rows may still have a NULL uuid.
            database.execSQL("CREATE UNIQUE INDEX `index_work_input_uuid` ON `work_input` (`uuid`)");
        }
    };

    static final androidx.room.migration.Migration MIGRATION_9_10 = new androidx.room.migration.Migration(9, 10) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // Add new build number to devices table

            database.execSQL("ALTER TABLE `devices` RENAME TO `temp_devices`");
            // buildNumber is the last column, so every existing device gets NULL until something
            // writes it.
            database.execSQL("CREATE TABLE IF NOT EXISTS `devices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`address` TEXT, " +
                    "`lastConnectedDate` INTEGER, " +
                    "`productIteration` REAL, " +
                    "`firmwareVersion` TEXT, " +
                    "`buildNumber` INTEGER)");

            database.execSQL("INSERT INTO `devices` SELECT " +
                    "`id`, " +
                    "`address`, " +
                    "`lastConnectedDate`, " +
                    "`productIteration`, " +
                    "`firmwareVersion`, " +
                    "NULL as buildNumber " +
                    "FROM `temp_devices`");
            database.execSQL("DROP TABLE `temp_devices`");
            // Created only after the drop: an index of this name on the old table moves with it
            // under the rename and goes only with the drop, so creating it earlier could clash.
            database.execSQL("CREATE UNIQUE INDEX `index_devices_address` ON `devices` (`address`)");

            // Rebuilt with the same nine columns and copied unchanged; the old table must have
            // each of these names for the SELECT to succeed.
            database.execSQL("ALTER TABLE `pending_updates` RENAME TO `temp_pending_updates`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `pending_updates` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`title` TEXT, " +
                    "`description` TEXT, " +
                    "`firmwareVersion` TEXT, " +
                    "`productIteration` REAL, " +
                    "`productCode` TEXT, " +
                    "`danger` TEXT, " +
                    "`releaseDate` TEXT, " +
                    "`downloadUri` TEXT)");

            database.execSQL("INSERT INTO `pending_updates` SELECT " +
                    "`id`, " +
                    "`title`, " +
                    "`description`, " +
                    "`firmwareVersion`, " +
                    "`productIteration`, " +
                    "`productCode`, " +
                    "`danger`, " +
                    "`releaseDate`, " +
                    "`downloadUri` " +
                    "FROM `temp_pending_updates`");
            database.execSQL("DROP TABLE `temp_pending_updates`");
        }
    };

    /**
     * Room chains these by their start and end versions, so a version 7 file runs all three in
     * order to reach 10.
     */
    static final androidx.room.migration.Migration[] allMigrations =
            new androidx.room.migration.Migration[] { MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10 };
}
