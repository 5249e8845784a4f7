package app.auth;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;

import app.activity.sos.DateUtils;
import tended.tended.R;

/**
 * The user's profile (table user_details, always row 1). The birthday is an ISO date string, or
 * "u" when unknown; sex is "m", "f" or "u". avatarUri is the local avatar file; avatar is the
 * server's image URL.
 */
public class UserProfile {

    private int id;

    @SerializedName("email")
    @Expose
    protected String email;

    @SerializedName("first_name")
    @Expose
    protected String firstName;

    @SerializedName("last_name")
    @Expose
    protected String lastName;

    @SerializedName("birthday")
    @Expose
    protected String birthday;

    @SerializedName("sex")
    @Expose
    protected String sex;

    @SerializedName("avatar")
    @Expose
    private String avatar;

    private String avatarUri;

    public UserProfile() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /** The birthday as a date; today while none is given ("u"), for the date picker to start from. */
    public Date getBirthday(Context context) {
        Date date = DateUtils.parseIsoDate(birthday, context);
        return date != null ? date : new Date();
    }

    public void setBirthday(Date birthday, Context context) {
        this.birthday = birthday != null ? DateUtils.formatIsoDate(birthday, context) : null;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getSexLabelRes() {
        if ("m".equals(sex))
            return R.string.sex_male;
        if ("f".equals(sex))
            return R.string.sex_female;
        return R.string.sex_unknown;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (getClass() != o.getClass()))
            return false;
        UserProfile that = (UserProfile) o;
        return id == that.id && Objects.equals(email, that.email) && Objects.equals(firstName, that.firstName)
                && Objects.equals(lastName, that.lastName) && Objects.equals(birthday, that.birthday)
                && Objects.equals(sex, that.sex) && Objects.equals(avatar, that.avatar)
                && Objects.equals(avatarUri, that.avatarUri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, email, firstName, lastName, birthday, sex, avatar, avatarUri);
    }
}
