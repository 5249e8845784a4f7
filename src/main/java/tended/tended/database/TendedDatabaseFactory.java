/*
 * Builds the Room database stored as tended.db, wiring in the upgrade rules from Migrations.
 */
package tended.tended.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public final class TendedDatabaseFactory {
    public static TendedDatabase create(Context context) {
        RoomDatabase.Builder<TendedDatabase> builder = Room.databaseBuilder(context, TendedDatabase.class, "tended.db");
        // Versions 1 to 6 are wiped and recreated; 7, 8 and 9 upgrade through the listed
        // migrations.
        builder.fallbackToDestructiveMigrationFrom(Migrations.migrationVersions);
        builder.addMigrations(Migrations.allMigrations);
        builder.enableMultiInstanceInvalidation();
        return builder.build();
    }
}
