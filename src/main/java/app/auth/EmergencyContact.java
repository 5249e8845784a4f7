package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * An emergency contact (table contacts). The id is null until the backend has assigned one;
 * getId/getName read the same fields as getContactId/getContactName.
 */
public class EmergencyContact implements Parcelable {

    @SerializedName("id")
    @Expose
    private Integer contactId;

    @SerializedName("name")
    @Expose
    private String contactName;

    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;

    public EmergencyContact(Integer contactId, String contactName, String phoneNumber) {
        this.contactId = contactId;
        this.contactName = contactName;
        this.phoneNumber = phoneNumber;
    }

    public EmergencyContact(String contactName, String phoneNumber) {
        this(null, contactName, phoneNumber);
    }

    protected EmergencyContact(Parcel in) {
        contactId = (Integer) in.readSerializable();
        contactName = in.readString();
        phoneNumber = in.readString();
    }

    public static final Creator<EmergencyContact> CREATOR = new Creator<EmergencyContact>() {
        @Override
        public EmergencyContact createFromParcel(Parcel in) {
            return new EmergencyContact(in);
        }

        @Override
        public EmergencyContact[] newArray(int size) {
            return new EmergencyContact[size];
        }
    };

    public Integer getContactId() {
        return contactId;
    }

    public Integer getId() {
        return contactId;
    }

    public void setId(Integer id) {
        contactId = id;
    }

    public String getContactName() {
        return contactName;
    }

    public String getName() {
        return contactName;
    }

    public void setName(String name) {
        contactName = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(contactId);
        dest.writeString(contactName);
        dest.writeString(phoneNumber);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (EmergencyContact.class != o.getClass()))
            return false;
        EmergencyContact that = (EmergencyContact) o;
        return Objects.equals(contactId, that.contactId) && Objects.equals(contactName, that.contactName)
                && Objects.equals(phoneNumber, that.phoneNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contactId, contactName, phoneNumber);
    }
}
