package app.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every backend reply: a status string and, when the status allows it, results.
 */
public class ApiResponse<T> {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("results")
    @Expose
    private T results;

    /**
     * A reply that carries only a status, with no results.
     */
    public ApiResponse(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public T getResults() {
        return results;
    }
}
