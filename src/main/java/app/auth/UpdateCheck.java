package app.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateCheck {

    @SerializedName("update_available")
    @Expose
    private boolean updateAvailable;

    @SerializedName("updates")
    @Expose
    private List<FirmwareUpdate> updates;

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public List<FirmwareUpdate> getUpdates() {
        return updates;
    }
}
