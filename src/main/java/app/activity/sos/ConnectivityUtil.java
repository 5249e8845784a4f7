package app.activity.sos;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public final class ConnectivityUtil {
    /**
     * On API 23+, only the active network counts, so cellular with Wi-Fi active returns false.
     * Older versions check the mobile network alone.
     */
    public static boolean isCellularConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = connectivityManager
                    .getNetworkCapabilities(network);
            // null when there is no active network.
            if (capabilities == null) { return false; }

            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        }

        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info == null) {
            return false;
        }

        return info.isConnected();
    }
}
