/*
 * Carries sign-up data: the profile fields inherited from UserProfile plus a password, health
 * info, device identity and consent flags. A request is made by copying an existing profile,
 * through the Builder, or through the package-private no-argument constructor. The Builder is
 * Parcelable, so a partly filled form can pass between Android components and later become a
 * request with build(). The Builder has no device fields, so deviceId and deviceName are set on
 * the finished request. Only the annotated fields carry JSON names; pictureUri, settings,
 * newsletter, notifications and ageVerified have none.
 */
package app.auth;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class RegistrationRequest extends UserProfile {

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("health_info")
    @Expose
    private HealthProfile healthInfo;

    @SerializedName("device_id")
        @Expose
    private String deviceId;

    @SerializedName("device_name")
        @Expose
    private String deviceName;

    @SerializedName("email_marketing")
    @Expose
    private Boolean emailMarketing;

    /**
     * Set from the profile's avatar string or from the Builder.
     */
    private Uri pictureUri;

    private List<EmergencyContact> settings;

    private Boolean newsletter;

    private Boolean notifications;

    private Boolean ageVerified;

    /**
     * A no-argument constructor that Gson can call when reading JSON, and that code inside
     * app.auth can use.
     */
    RegistrationRequest() {
    }

    /**
     * Copies only the five profile fields and the avatar; the password, health info, device fields
     * and flags all stay null.
     */
    public RegistrationRequest(UserProfile profile) {
        email = profile.getEmail();
        firstName = profile.getFirstName();
        lastName = profile.getLastName();
        birthday = profile.getBirthday();
        sex = profile.getSex();
        // The avatar string is parsed only when it is present, so a missing avatar leaves
        // pictureUri null.
        if(profile.getAvatarUri()!=null)
            pictureUri = Uri.parse(profile.getAvatarUri());
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Takes the Builder's values by reference, so the settings list and health info are shared
     * with the Builder rather than copied.
     */
    private RegistrationRequest(Builder builder) {
        email = builder.email;
        firstName = builder.firstName;
        lastName = builder.lastName;
        birthday = builder.birthday;
        sex = builder.sex;
        pictureUri = builder.pictureUri;
        password = builder.password;
        settings = builder.settings;
        healthInfo = builder.healthInfo;
        emailMarketing = builder.emailMarketing;
        newsletter = builder.newsletter;
        notifications = builder.notifications;
        ageVerified = builder.ageVerified;
    }

    public void setHealthInfo(HealthProfile healthInfo) {
        this.healthInfo = healthInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (RegistrationRequest.class != o.getClass()))
            return false;
        // Runs after the exact-class test and hands the inherited profile fields to
        // UserProfile.equals.
        if (!super.equals(o)) {
            return false;
        }
        RegistrationRequest that = (RegistrationRequest) o;
        if (!Objects.equals(password, that.password))
            return false;
        if (!Objects.equals(healthInfo, that.healthInfo))
            return false;
        if (!Objects.equals(deviceId, that.deviceId))
            return false;
        if (!Objects.equals(deviceName, that.deviceName))
            return false;
        if (!Objects.equals(pictureUri, that.pictureUri))
            return false;
        if (!Objects.equals(settings, that.settings))
            return false;
        if (!Objects.equals(emailMarketing, that.emailMarketing))
            return false;
        if (!Objects.equals(newsletter, that.newsletter))
            return false;
        if (!Objects.equals(notifications, that.notifications))
            return false;
        return Objects.equals(ageVerified, that.ageVerified);
    }

    @Override
    public int hashCode() {
        // The hash covers fewer fields than equals compares (notifications is left out), which
        // still gives equal objects equal hashes.
        return Objects.hash(super.hashCode(), password, healthInfo, deviceId, deviceName, pictureUri,
                settings, emailMarketing, newsletter, ageVerified);
    }

    public List<EmergencyContact> getSettings() {
        return settings;
    }

    public HealthProfile getHealthInfo() {
        return healthInfo;
    }

    public Boolean getNotifications() {
        return notifications;
    }

    public Uri getPictureUri() {
        return pictureUri;
    }

    /**
     * A mutable staging object whose setters return this for chaining. The exception is
     * setNewsletter, which returns void and so cannot sit inside a chain.
     */
    public static class Builder implements Parcelable {
        private String email;
        private String firstName;
        private String lastName;
        private String birthday;
        private String sex;

        private Uri pictureUri;
        private String password;
        private List<EmergencyContact> settings;
        private HealthProfile healthInfo;
        private Boolean emailMarketing;
        private Boolean newsletter;
        private Boolean notifications;
        private Boolean ageVerified;

        public Builder() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
         * field means changing both methods, or values shift into the wrong fields.
         */
        protected Builder(Parcel in) {
            email = in.readString();
            firstName = in.readString();
            lastName = in.readString();
            birthday = in.readString();
            sex = in.readString();

            pictureUri = in.readParcelable(Uri.class.getClassLoader());
            password = in.readString();
            // Returns null when a null list was written, so an unset settings list stays null
            // after the round trip.
            settings = in.createTypedArrayList(EmergencyContact.CREATOR);
            healthInfo = in.readParcelable(HealthProfile.class.getClassLoader());
            // Boolean wrappers go through readSerializable so that null survives the round trip,
            // which a primitive boolean could not carry.
            emailMarketing = (Boolean) in.readSerializable();
            newsletter = (Boolean) in.readSerializable();
            notifications = (Boolean) in.readSerializable();
            ageVerified = (Boolean) in.readSerializable();
        }

        /**
         * Parcelable needs this static creator so Android can rebuild Builders and Builder arrays
         * from a Parcel.
         */
        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel in) {
                return new Builder(in);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        public Builder setPictureUri(Uri pictureUri) {
            this.pictureUri = pictureUri;
            return this;
        }

        public Builder setEmailMarketing(Boolean emailMarketing) {
            this.emailMarketing = emailMarketing;
            return this;
        }

        public Builder setBirthday(String birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setSettings(List<EmergencyContact> settings) {
            this.settings = settings;
            return this;
        }

        public Builder setHealthInfo(HealthProfile healthInfo) {
            this.healthInfo = healthInfo;
            return this;
        }

        /**
         * Each call creates a new request from the current values and does not reset the Builder,
         * so it can be built again after more changes.
         */
        public RegistrationRequest build() {
            return new RegistrationRequest(this);
        }

        public List<EmergencyContact> getSettings() {
            return settings;
        }

        public Builder setNotifications(Boolean notifications) {
            this.notifications = notifications;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public HealthProfile getHealthInfo() {
            return healthInfo;
        }

        public Builder setAgeVerified(Boolean ageVerified) {
            this.ageVerified = ageVerified;
            return this;
        }

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public void setNewsletter(Boolean newsletter) {
            this.newsletter = newsletter;
        }

        @Override
        public int describeContents() {
            // Returns zero because the Builder writes no file descriptors into the Parcel.
            return 0;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setSex(String sex) {
            this.sex = sex;
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(email);
            dest.writeString(firstName);
            dest.writeString(lastName);
            dest.writeString(birthday);
            dest.writeString(sex);

            dest.writeParcelable(pictureUri, flags);
            dest.writeString(password);
            // Matches createTypedArrayList with EmergencyContact.CREATOR on the reading side.
            dest.writeTypedList(settings);
            // HealthProfile must be Parcelable; it is read back using its own class loader.
            dest.writeParcelable(healthInfo, 0);
            dest.writeSerializable(emailMarketing);
            dest.writeSerializable(newsletter);
            dest.writeSerializable(notifications);
            dest.writeSerializable(ageVerified);
        }
    }
}
