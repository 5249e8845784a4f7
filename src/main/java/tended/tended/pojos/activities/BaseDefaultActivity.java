/*
 * Root activity model holding the settings shared by every activity type, with Gson serialized
 * names on the fields that map to JSON keys. entries is the source list of IdLabel values.
 * setEntries derives entryIds and searchTerms from it in the same order, so the three agree only
 * when entries change through setEntries. The ActivityData constructor copies each setting,
 * skipping id and entries when they are null. Equality and hashing cover every field, derived
 * lists included, and require identical runtime classes; subclasses extend them.
 */
package tended.tended.pojos.activities;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.auth.IdLabel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BaseDefaultActivity {

  /**
   * Primitive, so an activity built without an id reports 0.
   */
  @Expose
  @SerializedName("id")
  protected int id;

  @Expose
  @SerializedName("name")
  protected String name;

  @Expose
  @SerializedName("check_in_enabled")
  protected Boolean checkInEnabled;

  @Expose
  @SerializedName("check_in_frequency")
  protected String checkInFrequency;

  @Expose
  @SerializedName("auto_check_in_enabled")
  protected Boolean autoCheckInEnabled;

  @Expose
  @SerializedName("fall_detection_enabled")
  protected Boolean fallDetectionEnabled;

  @Expose
  @SerializedName("fall_severity")
  @Deprecated
  protected Integer fallSeverity;

  @Expose
  @SerializedName("move_detection_enabled")
  protected Boolean moveDetectionEnabled;

  @Expose
  @SerializedName("no_move_time")
  protected String noMoveTime;

  @Expose
  @SerializedName("mobile_image_id")
  protected Integer mobileImageId;

  /**
   * Carries no Gson annotations, unlike the settings above.
   */
  protected Uri image;

  private List<IdLabel> entries = new ArrayList<>();

  /**
   * Labels of entries, rebuilt by setEntries; exposed to Gson as "search_terms".
   */
  @Expose
  @SerializedName("search_terms")
  private List<String> searchTerms = new ArrayList<>();

  /**
   * Ids of entries, rebuilt by setEntries; not Gson-annotated.
   */
  private List<Integer> entryIds = new ArrayList<>();

  BaseDefaultActivity() {
  }

  /**
   * Does not copy the icon; Activity and DefaultActivity set it themselves after this constructor
   * runs.
   */
  BaseDefaultActivity(ActivityData activityData) {
    this.name = activityData.getName();
    this.checkInEnabled = activityData.getCheckInEnabled();
    this.checkInFrequency = activityData.getCheckInFrequency();
    this.autoCheckInEnabled = activityData.getAutoCheckInEnabled();
    this.fallDetectionEnabled = activityData.getFallDetectionEnabled();
    this.fallSeverity = activityData.getFallSeverity();
    this.moveDetectionEnabled = activityData.getMoveDetectionEnabled();
    this.noMoveTime = activityData.getNoMoveTime();
    this.mobileImageId = activityData.getMobileImageId();
    this.image = activityData.getImage();
    if(activityData.getEntries() != null)
      this.setEntries(activityData.getEntries());
    if(activityData.getId() != null)
      this.id = activityData.getId();
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setImage(Uri image) {
    this.image = image;
  }

  public void setAutoCheckInEnabled(Boolean autoCheckInEnabled) {
    this.autoCheckInEnabled = autoCheckInEnabled;
  }

  @Deprecated
  public void setFallSeverity(Integer fallSeverity) {
    this.fallSeverity = fallSeverity;
  }

  public void setCheckInFrequency(String checkInFrequency) {
    this.checkInFrequency = checkInFrequency;
  }

  /**
   * Keeps the given list itself, then clears and refills entryIds and searchTerms with one pair
   * per entry. Example: entries (1, "Hiking") and (4, "Running") give entryIds [1, 4] and
   * searchTerms ["Hiking", "Running"]. A null list throws NullPointerException after entries is
   * set to null and both derived lists are emptied.
   */
  public void setEntries(List<IdLabel> entries) {
    this.entries = entries;

    entryIds.clear();
    searchTerms.clear();
    for (IdLabel idLabel : entries) {
      entryIds.add(idLabel.getId());
      searchTerms.add(idLabel.getLabel());
    }
  }

  public Boolean getAutoCheckInEnabled() {
    return autoCheckInEnabled;
  }

  public void setCheckInEnabled(Boolean checkInEnabled) {
    this.checkInEnabled = checkInEnabled;
  }

  public void setMobileImageId(Integer mobileImageId) {
    this.mobileImageId = mobileImageId;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Boolean getCheckInEnabled() {
    return checkInEnabled;
  }

  public void setFallDetectionEnabled(Boolean fallDetectionEnabled) {
    this.fallDetectionEnabled = fallDetectionEnabled;
  }

  public void setNoMoveTime(String noMoveTime) {
    this.noMoveTime = noMoveTime;
  }

  public String getCheckInFrequency() {
    return checkInFrequency;
  }

  public void setMoveDetectionEnabled(Boolean moveDetectionEnabled) {
    this.moveDetectionEnabled = moveDetectionEnabled;
  }

  public Boolean getFallDetectionEnabled() {
    return fallDetectionEnabled;
  }

  @Deprecated
  public Integer getFallSeverity() {
    return fallSeverity;
  }

  public Uri getImage() {
    return image;
  }

  public int getId() {
    return id;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    // Requiring the same runtime class means a DefaultActivity never equals an Activity, even when
    // their fields match.
    if (obj == null || getClass() != obj.getClass()) return false;
    BaseDefaultActivity activity = (BaseDefaultActivity) obj;
    return id == activity.id &&
            Objects.equals(name, activity.name) &&
            Objects.equals(checkInEnabled, activity.checkInEnabled) &&
            Objects.equals(checkInFrequency, activity.checkInFrequency) &&
            Objects.equals(autoCheckInEnabled, activity.autoCheckInEnabled) &&
            Objects.equals(fallDetectionEnabled, activity.fallDetectionEnabled) &&
            Objects.equals(fallSeverity, activity.fallSeverity) &&
            Objects.equals(moveDetectionEnabled, activity.moveDetectionEnabled) &&
            Objects.equals(noMoveTime, activity.noMoveTime) &&
            Objects.equals(mobileImageId, activity.mobileImageId) &&
            Objects.equals(image, activity.image) &&
            Objects.equals(entries, activity.entries) &&
            Objects.equals(searchTerms, activity.searchTerms) &&
            Objects.equals(entryIds, activity.entryIds);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so any field added to one must be added to
    // the other.
    return Objects.hash(
            id,
            name,
            checkInEnabled,
            checkInFrequency,
            autoCheckInEnabled,
            fallDetectionEnabled,
            fallSeverity, moveDetectionEnabled,
            noMoveTime,
            mobileImageId,
            image,
            entries,
            searchTerms,
            entryIds
    );
  }

  public Integer getMobileImageId() {
    return mobileImageId;
  }

  public Boolean getMoveDetectionEnabled() {
    return moveDetectionEnabled;
  }

  public String getName() {
    return name;
  }

  public String getNoMoveTime() {
    return noMoveTime;
  }

  public List<String> getSearchTerms() {
    // Returns a new empty list when the field is null. Otherwise it returns the live list, so
    // edits made by the caller change this object.
    return searchTerms != null ? searchTerms : new ArrayList<>();
  }
}
