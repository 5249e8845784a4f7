/*
 * Wraps ActivityRecordDao for FirmwareRecord rows. It lists names, fetches a row by id and
 * observes all records. It adds a named record with the current time as its release date and
 * deletes a record. It saves a record either as a timestamp refresh or as a full insert with
 * details.
 */
package app.account;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.auth.FirmwareRecord;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import tended.tended.database.TendedDatabase;
import tended.tended.database.dao.ActivityRecordDao;

public class ReadingRepository {
    private ActivityRecordDao dao;

    ReadingRepository(TendedDatabase database) {
        dao = database.contactDao();
    }

    /**
     * The delete is deferred until the Completable is subscribed.
     */
    public Completable deleteReading(FirmwareRecord record) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                dao.delete(record);
            }
        });
    }

    public Single<List<String>> getCategories() {
        return dao.getAllNames();
    }

    public Single<FirmwareRecord> getReadingById(int id) {
        return dao.getRecordById(id);
    }

    /**
     * Unlike deleteReading, this insert runs immediately on the calling thread.
     */
    public void addReading(String name) {
        FirmwareRecord rec = new FirmwareRecord(name);
        rec.setReleaseDate(Calendar.getInstance().getTime());
        dao.insert(rec);
    }

    public Flowable<List<FirmwareRecord>> observeReadings() {
        return dao.getAllRecordsFlowable();
    }

    /**
     * A record without a firmware version is ignored. If product iteration or product code is
     * missing, only the stored timestamp for that version is refreshed. Otherwise the details,
     * including a build number that may be null, are inserted with the current time.
     */
    public void saveReading(FirmwareRecord r) {
        if(r.getFirmwareVersion() == null) return;
        if(r.getProductIteration() == null || r.getProductCode() == null) {
            dao.updateTimestamp(r.getFirmwareVersion(), new Date());
        }
        else {
            dao.insertWithDetails(
                    r.getFirmwareVersion(),
                    r.getProductIteration().floatValue(),
                    r.getProductCode(),
                    r.getBuildNumber(),
                    new Date());
        }
    }
}
