/*
 * Room data-access interface for the firmware_records table, whose rows map to FirmwareRecord. The
 * Single queries read once when subscribed, while getAllRecordsFlowable keeps emitting the whole
 * table. Writes either replace a whole entity or, through insertWithDetails, write named columns
 * into one fixed row.
 */
package tended.tended.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.Date;
import java.util.List;

import app.auth.FirmwareRecord;

@Dao
public interface ActivityRecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FirmwareRecord activityRecord);

    @Query("SELECT * FROM firmware_records")
    Single<List<FirmwareRecord>> getAllRecords();

    @Query("SELECT * FROM firmware_records WHERE id = :id")
    Single<FirmwareRecord> getRecordById(int id);

    @Query("SELECT * FROM firmware_records WHERE name = :name")
    Single<FirmwareRecord> getRecordByName(String name);

    @Delete
    void delete(FirmwareRecord record);

    /**
     * The id is the literal 1, so with INSERT OR REPLACE every call overwrites that same row
     * instead of adding a new one.
     */
    @Query("INSERT OR REPLACE INTO firmware_records (id, name, iversion, build, timestamp, date) VALUES (1, :name, :iversion, :build, :timestamp, :date)")
    void insertWithDetails(String name, float iversion, String build, Integer timestamp, Date date);

    @Query("SELECT * FROM firmware_records")
    Flowable<List<FirmwareRecord>> getAllRecordsFlowable();

    @Query("SELECT name FROM firmware_records")
    Single<List<String>> getAllNames();

    /**
     * Matches rows by name and binds the Date argument into timestamp, the column that
     * insertWithDetails fills with its Integer.
     */
    @Query("UPDATE firmware_records SET timestamp = :date WHERE name = :name")
    void updateTimestamp(String name, Date date);
}
