package app.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An emergency-mode switch sent to the backend, with the location of an activation.
 */
public class ActivationLocation {

    @SerializedName("activate")
    @Expose
    private boolean activate;

    @SerializedName("lat")
    @Expose
    private Double lat;

    @SerializedName("lng")
    @Expose
    private Double lng;

    private ActivationLocation(ActivationLocationBuilder builder) {
        activate = builder.activate;
        lat = builder.lat;
        lng = builder.lng;
    }

    public boolean isActivate() {
        return activate;
    }

    public static class ActivationLocationBuilder {
        private boolean activate;
        private Double lat;
        private Double lng;

        public ActivationLocationBuilder(boolean activate) {
            this.activate = activate;
        }

        public ActivationLocationBuilder withLat(Double lat) {
            this.lat = lat;
            return this;
        }

        public ActivationLocationBuilder withLng(Double lng) {
            this.lng = lng;
            return this;
        }

        public ActivationLocation build() {
            return new ActivationLocation(this);
        }
    }
}
