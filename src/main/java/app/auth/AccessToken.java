/*
 * Holds a bearer token that Gson reads from "token" and "expires_in", or that is built directly
 * with an absolute expiry date. The first call to getExpiryDate turns the remaining seconds into a
 * date counted from that moment and then drops the seconds. Because equals and hashCode compare
 * both the seconds and the date, their results can differ before and after that call.
 */
package app.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class AccessToken {

    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("expires_in")
    @Expose
    private Integer expiresIn;

    /**
     * Null until the two-argument constructor sets it or getExpiryDate derives it.
     */
    private Date expiryDate;

    public AccessToken() {
    }

    public AccessToken(String token, Date expiryDate) {
        this.token = token;
        this.expiryDate = expiryDate;
    }

    public String getAuthorizationHeader() {
        // A null token yields the text "Bearer null", because string concatenation prints null.
        return "Bearer " + token;
    }

    public Date getExpiryDate() {
        // Turns the relative lifetime in seconds into an absolute date once
        if (expiresIn != null) {
            Calendar calendar = Calendar.getInstance();
            // For expiresIn 3600, the result is one hour after this call, not one hour after the
            // JSON was received.
            calendar.add(Calendar.SECOND, expiresIn);
            expiryDate = calendar.getTime();
            // Clearing the seconds makes later calls return the same date instead of pushing it
            // forward again.
            expiresIn = null;
        }
        // Null when neither the constructor nor the JSON supplied an expiry.
        return expiryDate;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (AccessToken.class != o.getClass()))
            return false;
        AccessToken that = (AccessToken) o;
        if (!Objects.equals(token, that.token))
            return false;
        if (!Objects.equals(expiresIn, that.expiresIn))
            return false;
        return Objects.equals(expiryDate, that.expiryDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(token, expiresIn, expiryDate);
    }
}
