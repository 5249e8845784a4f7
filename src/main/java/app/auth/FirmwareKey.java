package app.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks the backend for firmware newer than the given one for a hardware iteration.
 */
public class FirmwareKey {

    @SerializedName("product_iteration")
    @Expose
    private Float productIteration;

    @SerializedName("firmware_version")
    @Expose
    private String firmwareVersion;

    @SerializedName("build_number")
    @Expose
    private Integer buildNumber;

    private FirmwareKey(FirmwareKeyBuilder builder) {
        productIteration = builder.productIteration;
        firmwareVersion = builder.firmwareVersion;
        buildNumber = builder.buildNumber;
    }

    public static class FirmwareKeyBuilder {
        private Float productIteration;
        private String firmwareVersion;
        private Integer buildNumber;

        public FirmwareKeyBuilder withProductIteration(Float productIteration) {
            this.productIteration = productIteration;
            return this;
        }

        public FirmwareKeyBuilder withFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
            return this;
        }

        public FirmwareKeyBuilder withBuildNumber(Integer buildNumber) {
            this.buildNumber = buildNumber;
            return this;
        }

        public FirmwareKey build() {
            return new FirmwareKey(this);
        }
    }
}
