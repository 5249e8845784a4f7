/*
 * Obtains one device location through the fused location client and reports it to a Listener.
 * requestLocation starts a background HandlerThread, registers high-accuracy updates on its looper
 * and starts a 30-second timeout on the same looper. Each batch of fixes is scanned: a fix no
 * older than a minute with accuracy of 20 or less is delivered at once, while less accurate recent
 * fixes are cached, keeping the most accurate. If the timeout fires first, finishWithBestLocation
 * delivers the cached fix or reports the location as unavailable; both paths remove the updates
 * and quit the thread.
 */
package app.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.HandlerThread;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;

import java.util.concurrent.TimeUnit;

import app.logging.CrashReporter;

public class SingleLocationProvider
{
    /**
     * Receives the outcome of requestLocation; setListener should run before it, since the timeout
     * path calls the listener without a null check.
     */
    public interface Listener
    {
        void onLocationFound(Location location);
        void onLocationUnavailable();
    }

    private FusedLocationProviderClient fusedClient;
    private LocationCallback locationCallback;
    private CompositeDisposable disposables = new CompositeDisposable();
    private Listener listener;
    /**
     * Set once a result is reported so a late timeout does not report a second time.
     */
    private boolean delivered = false;
    /**
     * Best recent fix seen so far that missed the accuracy threshold; the timeout falls back to
     * it.
     */
    private Location lastLocation;
    private HandlerThread handlerThread;

    private SingleLocationProvider(FusedLocationProviderClient client)
    {
        this.fusedClient = client;
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult != null)
                {
                    CrashReporter.debug("Got %d location(s)", locationResult.getLocations().size());
                    int count = 1;
                    for (Location location : locationResult.getLocations()) {
                        CrashReporter.debug("\tLocation #%d: Accuracy - %f, provider - %s", count, location.getAccuracy(), location.getProvider());
                        count++;
                    }
                    for (Location location : locationResult.getLocations())
                    {
                        // Cutoff one minute before now: a fix stamped 90 seconds ago falls below
                        // it and is skipped, while one stamped 30 seconds ago is examined.
                        long now = System.currentTimeMillis()
                                - 1 * (60 * 1000); // 1 minute period

                        // pick location that was created at most one minute ago
                        if (location.getTime() < now)
                            continue;

                        // examine only good accuracy values
                        if (location.getAccuracy() <= 20)
                        {
                            CrashReporter.debug("Using location with accuracy %s", location.getAccuracy());
                            fusedClient.removeLocationUpdates(this);

                            if (listener != null)
                            {
                                // deliver this location
                                listener.onLocationFound(location);
                                delivered = true;
                                // Clearing the disposables cancels the pending timeout, so
                                // finishWithBestLocation does not run for this request.
                                disposables.clear();
                                lastLocation = null;
                                handlerThread.quitSafely();
                                break;
                            }
                        }
                        else // cache the most accurate location
                        {
                            // Lower accuracy values are better: with a cached fix at 50 and a new
                            // one at 35, the new one replaces it; a later 40 does not.
                            if (lastLocation == null || location.getAccuracy() < lastLocation.getAccuracy()) {
                                lastLocation = location;
                            }
                        }
                    }
                }
            }
        };
    }

    public static SingleLocationProvider create(Context context){
        return new SingleLocationProvider(LocationServices.getFusedLocationProviderClient(context));
    }

    @SuppressLint("BinaryOperationInTimber")
    private void finishWithBestLocation()
    {
        if (!delivered)
        {
            fusedClient.removeLocationUpdates(locationCallback);
            delivered = true;

            if (lastLocation != null) {
                CrashReporter.debug("No suitable locations found, returning cached location with accuracy %f", lastLocation.getAccuracy());
                listener.onLocationFound(lastLocation);
            }
            else {
                CrashReporter.debug("No suitable locations found, returning");
                listener.onLocationUnavailable();
            }
            lastLocation = null;
            handlerThread.quitSafely();
        }
    }

    @SuppressLint("MissingPermission")
    public void requestLocation()
    {
        // Location callbacks and the timeout both run on this background looper, so the shared
        // fields are touched from one thread only.
        handlerThread = new HandlerThread("LocationHandler");
        handlerThread.start();

        // Zero interval, fastest interval and max wait ask for fixes as soon as they are
        // available, without batching.
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(0L);
        request.setFastestInterval(0L);
        request.setMaxWaitTime(0L);

        // Passing the thread's looper makes the callback run on that thread instead of the
        // caller's.
        fusedClient.requestLocationUpdates(request, this.locationCallback, handlerThread.getLooper());

        delivered = false;
        lastLocation = null;

        // set the timeout
        disposables.add(Completable.timer(30, TimeUnit.SECONDS, AndroidSchedulers.from(handlerThread.getLooper())).subscribe(new Action()
        {
            @Override
            public void run() throws Exception
            {
                // Runs 30 seconds after requestLocation unless an accurate fix cleared this timer
                // first.
                finishWithBestLocation();
            }
        }));
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }
}
