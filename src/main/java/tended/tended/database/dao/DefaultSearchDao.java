/*
 * Room interface that searches default activities by name or by any linked search term, and stores
 * links between an activity and a search term.
 */
package tended.tended.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Single;

import java.util.List;

import app.auth.DefaultActivitySearchTerm;
import tended.tended.pojos.activities.DefaultActivity;

@Dao
public interface DefaultSearchDao {
    /**
     * LIKE with '%' on both sides is a substring match. The outer joins add one row for each
     * linked term, and GROUP BY defaults.id collapses those into one result per activity. For
     * example, an activity with terms "walk" and "walking" searched for "walk" comes back once.
     */
    @Query("SELECT defaults.*, mobile_images.mobileImageUri " +
            "FROM defaults " +
            "LEFT JOIN mobile_images " +
            "ON mobile_images.id = defaults.mobileImageId " +
            "LEFT OUTER JOIN default_activity_search_terms " +
            "ON default_activity_search_terms.defaultId = defaults.id " +
            "LEFT OUTER JOIN default_search_terms " +
            "ON default_search_terms.id = default_activity_search_terms.searchTermId " +
            "WHERE default_search_terms.searchTermString " +
                "LIKE '%' || :search || '%' " +
            "OR defaults.name " +
                "LIKE '%' || :search || '%' " +
            "GROUP BY defaults.id")
    Single<List<DefaultActivity>> searchActivities(String search);

    /**
     * ABORT makes a conflicting link throw instead of replacing the existing one.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(DefaultActivitySearchTerm term);
}
