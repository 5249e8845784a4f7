package app.auth;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A firmware update offered by the backend and, once downloaded, kept in pending_updates with the
 * local file's uri; url is the download address and is not stored.
 */
public class FirmwareUpdate {

    private int position;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("firmware_version")
    @Expose
    private String firmwareVersion;

    @SerializedName("product_iteration")
    @Expose
    private Float productIteration;

    @SerializedName("product_code")
    @Expose
    private String productCode;

    @SerializedName("danger")
    @Expose
    private String danger;

    @SerializedName("release_date")
    @Expose
    private String releaseDate;

    @SerializedName("url")
    @Expose
    private String url;

    private Uri uri;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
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

    public String getDanger() {
        return danger;
    }

    public void setDanger(String danger) {
        this.danger = danger;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getUrl() {
        return url;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
