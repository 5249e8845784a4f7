package tended.tended.application;

import androidx.work.Configuration;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import javax.inject.Inject;

import app.di.AppComponent;
import app.di.AppInjection;
import tended.tended.sync.workers.TendedWorkerFactory;

/** The application: builds the component at start and hands WorkManager the injected worker factory. */
public class TendedApplication extends BaseApplication implements Configuration.Provider {

    @Inject
    public TendedWorkerFactory workerFactory;

    /** The process's object graph, built once by AppInjection and shared with the workers. */
    public AppComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        // No library manifest is merged here, so the providers that would start Firebase and the
        // Facebook SDK don't run: both are started from their settings in res/ and the manifest.
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);
        AppInjection.initialize(this);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setWorkerFactory(workerFactory).build();
    }
}
