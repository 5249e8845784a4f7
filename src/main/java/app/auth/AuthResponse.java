/*
 * Models the Gson-mapped reply of an authorization exchange: an access token, a refresh token, a
 * list of rejected permissions and a type string. Value equality and hashing cover all four
 * fields.
 */
package app.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class AuthResponse {

    @SerializedName("access_token")
    @Expose
    private AccessToken accessToken;

    @SerializedName("refresh_token")
    @Expose
    private AccessToken refreshToken;

    @SerializedName("rejected_permissions")
    @Expose
    private List<String> rejectedPermissions = null;

    @SerializedName("type")
    @Expose
    private String type;

    public AccessToken getAccessToken() {
        // Returns the stored instance, so calling getExpiryDate on it changes what this response's
        // equals and hashCode see.
        return accessToken;
    }

    public AccessToken getRefreshToken() {
        return refreshToken;
    }

    public List<String> getRejectedPermissions() {
        return rejectedPermissions;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (AuthResponse.class != o.getClass()))
            return false;
        AuthResponse that = (AuthResponse) o;
        if (!Objects.equals(type, that.type))
            return false;
        if (!Objects.equals(accessToken, that.accessToken))
            return false;
        if (!Objects.equals(refreshToken, that.refreshToken))
            return false;
        // List equality depends on order, so the same permissions in another order do not compare
        // equal.
        return Objects.equals(rejectedPermissions, that.rejectedPermissions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, accessToken, refreshToken, rejectedPermissions);
    }
}
