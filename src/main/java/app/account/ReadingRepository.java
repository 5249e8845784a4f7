package app.account;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.auth.FirmwareRecord;
import f.b.b_2;
import f.b.i_2;
import f.b.x;
import f.b.g0.a_2;
import tended.tended.database.TendedDatabase;
import tended.tended.database.dao.ActivityRecordDao;

public class ReadingRepository {
    private ActivityRecordDao dao;

    ReadingRepository(TendedDatabase database) {
        dao = database.contactDao();
    }

    public b_2 insertReading(FirmwareRecord firmwareUpdate) {
        return b_2.c(new a_2() {
            @Override
            public void run() {
                dao.insert(firmwareUpdate);
            }
        });
    }

    public x<List<String>> getCategories() {
        return dao.getAllNames();
    }

    public x<FirmwareRecord> getReadingById(int id) {
        return dao.getRecordById(id);
    }

    public void addReading(String name) {
        FirmwareRecord rec = new FirmwareRecord(name);
        rec.setReleaseDate(Calendar.getInstance().getTime());
        dao.insertRecord(rec);
    }

    public i_2<List<FirmwareRecord>> observeReadings() {
        return dao.getAllRecordsFlowable();
    }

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
