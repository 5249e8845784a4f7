package tended.tended.application;

import androidx.work.Configuration;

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
        AppInjection.initialize(this);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setWorkerFactory(workerFactory).build();
    }
}
