/*
 * Dagger factory for ActivityFlowViewModel. Each get call pulls one instance from each of its six
 * providers and passes them to newInstance, which builds a new view model. The static create
 * builds the factory itself from the same providers, and newInstance can also be called directly
 * with ready dependencies.
 */
package app.account.viewmodels;

import javax.inject.Provider;

import app.account.ActivityRepository;
import app.account.DefaultActivityRepository;
import app.account.ImageDownloader;
import app.account.LiveAudioPreferences;
import app.activity.sos.SosController;
import dagger.internal.Factory;

public final class ActivityFlowViewModelFactory implements Factory<ActivityFlowViewModel>
{
		/**
		 * The providers are not read until get, so whether each dependency is fresh or shared
		 * depends on how each provider is bound.
		 */
		private final Provider<ActivityRepository> activityRepplier;
		private final Provider<DefaultActivityRepository> defaultActivityRepository;
    private final Provider<ImageDownloader> imageDownloader;
    private final Provider<tended.tended.bluetooth.BluetoothDeviceManager> bluetoothManager;
    private final Provider<SosController> activityHelper;
    private final Provider<LiveAudioPreferences> sessionManager;

    public ActivityFlowViewModelFactory(Provider<ActivityRepository> activityRepplier, Provider<DefaultActivityRepository> defaultActivityRepository, Provider<ImageDownloader> imageDownloader, Provider<tended.tended.bluetooth.BluetoothDeviceManager> bluetoothManager, Provider<SosController> activityHelper, Provider<LiveAudioPreferences> sessionManager) {
        this.activityRepplier = activityRepplier;
        this.defaultActivityRepository = defaultActivityRepository;
        this.imageDownloader = imageDownloader;
        this.bluetoothManager = bluetoothManager;
        this.activityHelper = activityHelper;
        this.sessionManager = sessionManager;
    }

    /**
     * Arguments are passed in the view model's constructor order. The view model keeps every one
     * except the ImageDownloader, which it only subscribes to while it is being constructed.
     */
    public static ActivityFlowViewModel newInstance(ActivityRepository service, DefaultActivityRepository defaultActivityRepository, ImageDownloader imageDownloader, tended.tended.bluetooth.BluetoothDeviceManager bluetoothManager, SosController activityHelper, LiveAudioPreferences sessionHelper) {
        return new ActivityFlowViewModel(service, defaultActivityRepository, imageDownloader, bluetoothManager, activityHelper, sessionHelper);
    }

    public static ActivityFlowViewModelFactory create(Provider<ActivityRepository> activityRepository, Provider<DefaultActivityRepository> defaultActivityRepository, Provider<ImageDownloader> imageDownloader, Provider<tended.tended.bluetooth.BluetoothDeviceManager> bluetoothManager, Provider<SosController> activityHelper, Provider<LiveAudioPreferences> sessionManager) {
        return new ActivityFlowViewModelFactory(activityRepository, defaultActivityRepository, imageDownloader, bluetoothManager, activityHelper, sessionManager);
    }

    @Override
    public ActivityFlowViewModel get() {
        // Every call returns a new view model instance.
        return newInstance(activityRepplier.get(), defaultActivityRepository.get(), imageDownloader.get(), bluetoothManager.get(), activityHelper.get(), sessionManager.get());
    }

}
