package app.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A sign-in from this device, either with email and password or with a third-party token.
 */
public class DeviceRequest {

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("server_token")
    @Expose
    private String serverToken;

    @SerializedName("device_id")
    @Expose
    private String deviceId;

    @SerializedName("device_name")
    @Expose
    private String deviceName;

    private DeviceRequest(DeviceRequestBuilder builder) {
        email = builder.email;
        password = builder.password;
        serverToken = builder.serverToken;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Device id and name are not in the builder and are set on the built request.
     */
    public static class DeviceRequestBuilder {
        private String email;
        private String password;
        private String serverToken;

        public DeviceRequestBuilder withEmail(String email) {
            this.email = email;
            return this;
        }

        public DeviceRequestBuilder withPassword(String password) {
            this.password = password;
            return this;
        }

        public DeviceRequestBuilder withServerToken(String serverToken) {
            this.serverToken = serverToken;
            return this;
        }

        public DeviceRequest build() {
            return new DeviceRequest(this);
        }
    }
}
