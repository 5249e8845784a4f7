// Stand-in for the vendor DFU library uk.co.jalvibex.dfu, which no registry serves: only the
// members the app calls. A service that hands its bound clients a LocalBinder leading back to it.
package uk.co.jalvibex.dfu;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class BindableService extends Service {

    public class LocalBinder extends Binder {
        public BindableService getService() {
            return BindableService.this.getService();
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public BindableService getService() {
        return this;
    }
}
