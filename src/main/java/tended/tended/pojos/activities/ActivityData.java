/*
 * Mutable, parcelable carrier of activity settings. Chained setters fill nullable fields.
 * buildActivity turns the carrier into a model by reflectively calling the target class's
 * (ActivityData) constructor, which copies the fields over. Parcel writing and reading walk the
 * fields in one fixed sequence. Boxed numbers, booleans and the date go through serializable
 * writes, so null values come back as null.
 */
package tended.tended.pojos.activities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.auth.EmergencyContact;
import app.auth.IdLabel;

public class ActivityData implements Parcelable {

  /**
   * Boxed so an unset id stays null; BaseDefaultActivity copies it only when it is non-null,
   * otherwise leaving the model's int id at 0.
   */
  private Integer id;
  private Integer parentId;
  private String importantInfo;
  private String name;
  private Boolean checkInEnabled;
  private String checkInFrequency;
  private Boolean autoCheckInEnabled;
  private Boolean fallDetectionEnabled;
  @Deprecated private Integer fallSeverity;
  private Boolean moveDetectionEnabled;
  private String noMoveTime;
  private Integer mobileImageId;
  private Uri icon;
  private Uri image;
  /**
   * entries and items start null, unlike the model lists, so the model constructors check for null
   * before copying them.
   */
  private List<IdLabel> entries;
  private List<EmergencyContact> items = null;
  private Date date;


  public ActivityData() {
  }

  /**
   * Returns null instead of throwing when the class has no declared (ActivityData) constructor,
   * cannot be accessed or instantiated, or its constructor throws, so callers must handle null.
   * Example: buildActivity(Activity.class) runs Activity(ActivityData), which chains through
   * BaseActivity and BaseDefaultActivity before copying the icon.
   */
  public <T extends BaseDefaultActivity> T buildActivity(Class<T> clazz) {
    try {
      return clazz.getDeclaredConstructor(ActivityData.class).newInstance(this);
    } catch (IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {
      return null;
    }
  }

  /**
   * Takes a primitive int, so this setter cannot put the id back to null.
   */
  public ActivityData setId(int id) {
    this.id = id;
    return this;
  }

  public ActivityData setImage(Uri uri) {
    this.image = uri;
    return this;
  }

  public ActivityData setAutoCheckInEnabled(Boolean autoCheckInEnabled) {
    this.autoCheckInEnabled = autoCheckInEnabled;
    return this;
  }

  public Boolean getAutoCheckInEnabled() {
    return autoCheckInEnabled;
  }

  /**
   * Reads must follow writeToParcel's order exactly. date is read last, after items, as it is
   * written.
   */
  protected ActivityData(Parcel in) {
    id = (Integer) in.readSerializable();
    parentId = (Integer) in.readSerializable();
    importantInfo = in.readString();
    name = in.readString();
    checkInEnabled = (Boolean) in.readSerializable();
    checkInFrequency = in.readString();
    autoCheckInEnabled = (Boolean) in.readSerializable();
    fallDetectionEnabled = (Boolean) in.readSerializable();
    fallSeverity = (Integer) in.readSerializable();
    moveDetectionEnabled = (Boolean) in.readSerializable();
    noMoveTime = in.readString();
    mobileImageId = (Integer) in.readSerializable();
    // Uri values are read as parcelables using Uri's class loader.
    icon = in.readParcelable(Uri.class.getClassLoader());
    image = in.readParcelable(Uri.class.getClassLoader());
    // A list written as null comes back as null from createTypedArrayList.
    entries = in.createTypedArrayList(IdLabel.CREATOR);
    items = in.createTypedArrayList(EmergencyContact.CREATOR);
    date = (Date) in.readSerializable();
  }

  public ActivityData setParentId(Integer parentId) {
    this.parentId = parentId;
    return this;
  }

  public ActivityData setCheckInFrequency(String checkInFrequency) {
    this.checkInFrequency = checkInFrequency;
    return this;
  }

  public ActivityData setDate(Date date) {
    this.date = date;
    return this;
  }

  public ActivityData setItems(List<EmergencyContact> items) {
    // Copies into a new ArrayList, so later changes to the caller's list don't reach this object;
    // a null argument throws NullPointerException.
    this.items = new ArrayList<>(items);
    return this;
  }

  public Boolean getCheckInEnabled() {
    return checkInEnabled;
  }

  public ActivityData setIcon(Uri icon) {
    this.icon = icon;
    return this;
  }

  public ActivityData setCheckInEnabled(Boolean checkInEnabled) {
    this.checkInEnabled = checkInEnabled;
    return this;
  }

  @Deprecated
  public ActivityData setFallSeverity(Integer fallSeverity) {
    this.fallSeverity = fallSeverity;
    return this;
  }

  public ActivityData setImportantInfo(String importantInfo) {
    this.importantInfo = importantInfo;
    return this;
  }

  public String getCheckInFrequency() {
    return checkInFrequency;
  }

  public ActivityData setFallDetectionEnabled(Boolean fallDetectionEnabled) {
    this.fallDetectionEnabled = fallDetectionEnabled;
    return this;
  }

  public ActivityData setMobileImageId(Integer mobileImageId) {
    this.mobileImageId = mobileImageId;
    return this;
  }

  public ActivityData setName(String name) {
    this.name = name;
    return this;
  }

  public List<EmergencyContact> getItems() {
    return items;
  }

  public ActivityData setMoveDetectionEnabled(Boolean moveDetectionEnabled) {
    this.moveDetectionEnabled = moveDetectionEnabled;
    return this;
  }

  public ActivityData setNoMoveTime(String noMoveTime) {
    this.noMoveTime = noMoveTime;
    return this;
  }


  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  public Integer getParentId() {
    return parentId;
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

  public Integer getId() {
    return id;
  }

  public String getImportantInfo() {
    return importantInfo;
  }

  public Integer getMobileImageId() {
    return mobileImageId;
  }

  public Uri getIcon() {
    return icon;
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

  public List<IdLabel> getEntries() {
    return entries;
  }

  public Date getDate() {
    return date;
  }


  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Must mirror the Parcel constructor's order field for field. A new field has to be added at
    // the same position in both, or every later read is misaligned.
    dest.writeSerializable(id);
    dest.writeSerializable(parentId);
    dest.writeString(importantInfo);
    dest.writeString(name);
    dest.writeSerializable(checkInEnabled);
    dest.writeString(checkInFrequency);
    dest.writeSerializable(autoCheckInEnabled);
    dest.writeSerializable(fallDetectionEnabled);
    dest.writeSerializable(fallSeverity);
    dest.writeSerializable(moveDetectionEnabled);
    dest.writeString(noMoveTime);
    dest.writeSerializable(mobileImageId);
    dest.writeParcelable(icon, flags);
    dest.writeParcelable(image, flags);
    dest.writeTypedList(entries);
    dest.writeTypedList(items);
    dest.writeSerializable(date);
  }

  /**
   * Used when Android unparcels this type, rebuilding each instance through the Parcel
   * constructor.
   */
  public static final Creator<ActivityData> CREATOR = new Creator<ActivityData>() {

    @Override
    public ActivityData createFromParcel(Parcel parcel) {
      return new ActivityData(parcel);
    }

    @Override
    public ActivityData[] newArray(int i) {
      return new ActivityData[i];
    }
  };
}
