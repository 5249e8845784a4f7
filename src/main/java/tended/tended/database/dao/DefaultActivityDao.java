/*
 * Room interface for the defaults table. The reads join each activity to mobile_images and return
 * DefaultActivity objects that carry the image URI. insert stores a BaseDefaultActivity and
 * replaces any row whose key conflicts.
 */
package tended.tended.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import tended.tended.pojos.activities.BaseDefaultActivity;
import tended.tended.pojos.activities.DefaultActivity;

@Dao
public interface DefaultActivityDao {
    /**
     * The LEFT JOIN keeps activities that have no image; for them mobileImageUri comes back null.
     * The Flowable emits again after the data changes.
     */
    @Query("SELECT defaults.*, mobile_images.mobileImageUri " +
            "FROM defaults " +
            "LEFT JOIN mobile_images " +
            "ON mobile_images.id = defaults.mobileImageId")
    Flowable<List<DefaultActivity>> getAllActivities();

    @Query("SELECT defaults.*, mobile_images.mobileImageUri " +
            "FROM defaults " +
            "LEFT JOIN mobile_images " +
            "ON mobile_images.id = defaults.mobileImageId " +
            "WHERE defaults.id = :id")
    Single<DefaultActivity> getActivityById(int id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BaseDefaultActivity activity);
}
