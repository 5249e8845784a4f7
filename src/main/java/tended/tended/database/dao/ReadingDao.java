/*
 * Declares RxJava queries, a count, an insert and a delete for FirmwareUpdate entries, selected by
 * product code, product iteration and build number.
 */
package tended.tended.database.dao;

import app.auth.FirmwareUpdate;

import java.util.List;

public interface ReadingDao {
  io.reactivex.Maybe<List<FirmwareUpdate>> observeReadings(String productCode, float productIteration, int buildNumber);

  /**
   * Deprecated double-build-number form; the int overload above has the same role.
   */
  @Deprecated
  io.reactivex.Maybe<List<FirmwareUpdate>> observeReadings(String productCode, float productIteration, double buildNumber);

  io.reactivex.Maybe<List<FirmwareUpdate>> getReadings(String productCode, float productIteration, int buildNumber);

  @Deprecated
  io.reactivex.Maybe<List<FirmwareUpdate>> getReadings(String productCode, float productIteration, double buildNumber);

  void insertReading(FirmwareUpdate reading);

  void deleteReading(FirmwareUpdate reading);

  int countReadings(String productCode, float productIteration, int buildNumber);

  @Deprecated
  int countReadings(String productCode, float productIteration, double buildNumber);
}
