package app.auth;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An activity image offered by the backend (table mobile_images); url is the download address,
 * iconUri the downloaded local file.
 */
public class ProductSummary {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("firmware_icon")
    @Expose
    private String firmwareIcon;

    @SerializedName("url")
    @Expose
    private String url;

    private Uri iconUri;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirmwareIcon() {
        return firmwareIcon;
    }

    public void setFirmwareIcon(String firmwareIcon) {
        this.firmwareIcon = firmwareIcon;
    }

    public String getUrl() {
        return url;
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public void setIconUri(Uri iconUri) {
        this.iconUri = iconUri;
    }
}
