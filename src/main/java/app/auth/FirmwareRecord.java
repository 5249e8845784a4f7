package app.auth;

import java.util.Date;

/**
 * A paired wearable (table devices). The field names follow its readers, not its columns:
 * position is the row id, firmwareVersion holds the device address, releaseDate the last
 * connection, productIteration the hardware revision and productCode the firmware revision
 * (buildNumber is set when that revision is a plain build number rather than a dotted version).
 */
public class FirmwareRecord {

    private int position;

    private String firmwareVersion;

    private Date releaseDate;

    private Float productIteration;

    private String productCode;

    private Integer buildNumber;

    public FirmwareRecord() {
    }

    public FirmwareRecord(String address) {
        this.firmwareVersion = address;
    }

    public FirmwareRecord(String address, String hardwareRevision, String firmwareRevision) {
        this(address);
        productIteration = Float.valueOf(hardwareRevision.trim());
        productCode = firmwareRevision.trim();
        if (!productCode.contains("."))
            buildNumber = Integer.valueOf(productCode);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public Float getProductIteration() {
        return productIteration;
    }

    public void setProductIteration(Float productIteration) {
        this.productIteration = productIteration;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public Integer getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(Integer buildNumber) {
        this.buildNumber = buildNumber;
    }
}
