package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * The user's health details (table health_info). There is one row, whose key (healthId) is read
 * and written through getAge/setAge.
 */
public class HealthProfile implements Parcelable {

    private int healthId;

    @SerializedName("blood_type")
    @Expose
    private String bloodType;

    @SerializedName("allergies")
    @Expose
    private String allergies;

    @SerializedName("existing_health_conditions")
    @Expose
    private String existingHealthConditions;

    @SerializedName("medication")
    @Expose
    private String medication;

    @SerializedName("height")
    @Expose
    private Integer height;

    @SerializedName("weight")
    @Expose
    private Float weight;

    public HealthProfile() {
    }

    protected HealthProfile(Parcel in) {
        healthId = in.readInt();
        bloodType = in.readString();
        allergies = in.readString();
        existingHealthConditions = in.readString();
        medication = in.readString();
        height = (Integer) in.readSerializable();
        weight = (Float) in.readSerializable();
    }

    public static final Creator<HealthProfile> CREATOR = new Creator<HealthProfile>() {
        @Override
        public HealthProfile createFromParcel(Parcel in) {
            return new HealthProfile(in);
        }

        @Override
        public HealthProfile[] newArray(int size) {
            return new HealthProfile[size];
        }
    };

    public int getAge() {
        return healthId;
    }

    public void setAge(int healthId) {
        this.healthId = healthId;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public String getExistingHealthConditions() {
        return existingHealthConditions;
    }

    public void setExistingHealthConditions(String existingHealthConditions) {
        this.existingHealthConditions = existingHealthConditions;
    }

    public String getMedication() {
        return medication;
    }

    public void setMedication(String medication) {
        this.medication = medication;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(healthId);
        dest.writeString(bloodType);
        dest.writeString(allergies);
        dest.writeString(existingHealthConditions);
        dest.writeString(medication);
        dest.writeSerializable(height);
        dest.writeSerializable(weight);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (HealthProfile.class != o.getClass()))
            return false;
        HealthProfile that = (HealthProfile) o;
        return healthId == that.healthId && Objects.equals(bloodType, that.bloodType)
                && Objects.equals(allergies, that.allergies)
                && Objects.equals(existingHealthConditions, that.existingHealthConditions)
                && Objects.equals(medication, that.medication) && Objects.equals(height, that.height)
                && Objects.equals(weight, that.weight);
    }

    @Override
    public int hashCode() {
        return Objects.hash(healthId, bloodType, allergies, existingHealthConditions, medication, height, weight);
    }
}
