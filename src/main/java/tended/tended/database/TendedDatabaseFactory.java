package tended.tended.database;

import android.content.Context;

import androidx.room.j_2;
import androidx.room.k_2;

public final class TendedDatabaseFactory {
    public static TendedDatabase create(Context context) {
        // The file name tended.db must stay fixed, or existing installs open an empty database.
        k_2.a_2<TendedDatabase> builder = j_2.a(context, TendedDatabase.class, "tended.db");
        builder.a(Migrations.migrationVersions);
        builder.a(Migrations.allMigrations);
        builder.c();
        return builder.b();
    }
}
