/*
 * Activity model layer that adds a parent id, important info, emergency contacts and a date to the
 * shared settings. items holds the contact objects, while contacts mirrors their ids under the
 * Gson name "contacts". setItems keeps the two lists in step. Equality and hashing extend the
 * parent's with all five fields.
 */
package tended.tended.pojos.activities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.auth.EmergencyContact;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class BaseActivity extends BaseDefaultActivity {
  @Expose
  @SerializedName("parent_id")
  private Integer parentId;

  @Expose
  @SerializedName("important_info")
  private String importantInfo;

  private List<EmergencyContact> items = new ArrayList<>();

  @Expose
  @SerializedName("contacts")
  private List<Integer> contacts = new ArrayList<>();

  private Date date;

  BaseActivity() {
  }

  /**
   * Null items from the carrier leave both items and contacts empty. date and parentId are copied
   * even when they are null.
   */
  BaseActivity(ActivityData activityData) {
    super(activityData);

    this.importantInfo = activityData.getImportantInfo();
    if(activityData.getItems() != null)
      this.setItems(activityData.getItems());
    this.date = activityData.getDate();
    this.parentId = activityData.getParentId();
  }

  public void setDate(Date date) {
    this.date = date;
  }

  /**
   * Keeps the given list itself, not a copy, and rebuilds contacts from its ids in order, keeping
   * duplicates. Example: contacts with ids 3, 7 and 3 give [3, 7, 3]. A null list throws
   * NullPointerException after items is already null and contacts has been cleared.
   */
  public void setItems(List<EmergencyContact> items) {
    this.items = items;

    contacts.clear();
    for (EmergencyContact contact : items) {
      contacts.add(contact.getId());
    }
  }

  public void setParentId(Integer parentId) {
    this.parentId = parentId;
  }

  public void setImportantInfo(String importantInfo) {
    this.importantInfo = importantInfo;
  }


  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    if (!super.equals(obj)) return false;
    BaseActivity activity = (BaseActivity) obj;
    // Compares the derived contacts list as well as items.
    return Objects.equals(parentId, activity.parentId) &&
            Objects.equals(importantInfo, activity.importantInfo) &&
            Objects.equals(items, activity.items) &&
            Objects.equals(contacts, activity.contacts) &&
            Objects.equals(date, activity.date);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), parentId, importantInfo, items, contacts, date);
  }

  public List<Integer> getContacts() {
    return contacts;
  }

  public List<EmergencyContact> getItems() {
    return items;
  }

  public Integer getParentId() {
    return parentId;
  }

  public String getImportantInfo() {
    return importantInfo;
  }

  public Date getDate() {
    return date;
  }
}
