package app.di;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.polidea.rxandroidble2.RxBleClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import app.account.AccountRepositoryFactory;
import app.account.ActivityRepository;
import app.account.ActivityRepositoryFactory;
import app.account.AuthSessionManager;
import app.account.ContactRepository;
import app.account.ContactRepositoryFactory;
import app.account.DefaultActivityRepository;
import app.account.DefaultActivityRepositoryFactory;
import app.account.DeviceRegistry;
import app.account.DeviceRegistryFactory;
import app.account.DfuUpdateManager;
import app.account.DfuUpdateManagerFactory;
import app.account.HealthRepository;
import app.account.HealthRepositoryFactory;
import app.account.ImageDownloader;
import app.account.ImageDownloaderFactory;
import app.account.LiveAudioPreferences;
import app.account.LiveAudioPreferencesFactory;
import app.account.ReadingRepository;
import app.account.ReadingRepositoryFactory;
import app.account.SyncDependenciesFactory;
import app.account.UserProfileRepository;
import app.account.UserProfileRepositoryFactory;
import app.account.VoiceTokenFetcher;
import app.account.VoiceTokenFetcherFactory;
import app.account.viewmodels.*;
import app.activity.create.ActivityContactsFragment;
import app.activity.create.ActivityImageFragment;
import app.activity.create.ActivityReviewFragment;
import app.activity.create.ContactsFragmentBinder;
import app.activity.create.ImageFragmentInjector;
import app.activity.create.ReviewFragmentBinder;
import app.activity.sos.ActivitySyncPresenter;
import app.activity.sos.ActivitySyncPresenter_Factory;
import app.activity.sos.LiveAudioCallManager;
import app.activity.sos.LiveAudioCallManagerFactory;
import app.activity.sos.PermissionChecker;
import app.activity.sos.PermissionCheckerFactory;
import app.activity.sos.ServiceController;
import app.activity.sos.ServiceControllerFactory;
import app.activity.sos.SosController;
import app.activity.sos.SosControllerFactory;
import app.activity.sos.WorkScheduler;
import app.activity.sos.WorkSchedulerFactory;
import app.activitylist.ActivityListFragment;
import app.activitylist.ActivityListFragmentInjector;
import app.activitylist.DefaultActivitiesFragment;
import app.activitylist.DefaultActivitiesFragmentInjector;
import app.activitylist.ProfileFragment;
import app.activitylist.ProfileFragmentInjector;
import app.api.ApiService;
import app.api.ErrorHandlingCallAdapterFactory;
import app.flow.ContactViewModelInjector;
import app.flow.CreateContactFragment;
import app.home.ActiveActivityFragment;
import app.home.ActiveActivityFragmentInjector;
import app.home.BluetoothFragment;
import app.home.BluetoothFragmentInjector;
import app.home.HomeFragment;
import app.home.HomeWrapperFragment;
import app.home.HomeWrapperFragmentInjector;
import app.location.SingleLocationProvider;
import app.login.ResetPasswordFragment;
import app.login.ResetPasswordFragmentInjector;
import app.settings.*;
import app.signup.*;
import app.sync.SyncScheduler;
import app.sync.SyncSchedulerFactory;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import device.pairing.fragments.AppPermissionsFragment;
import device.pairing.fragments.AppPermissionsFragmentInjector;
import device.pairing.fragments.DeviceConnectFragment;
import device.pairing.fragments.DeviceConnectFragmentInjector;
import device.pairing.fragments.DeviceUpdateFragment;
import device.pairing.fragments.DeviceUpdateFragmentInjector;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import tended.tended.activities.*;
import tended.tended.application.TendedApplication;
import tended.tended.bluetooth.*;
import tended.tended.database.TendedDatabase;
import tended.tended.fcm.FcmHandler;
import tended.tended.fcm.FcmHandlerInjector;
import tended.tended.fcm.TwilioVoiceHandlerFactory;
import tended.tended.sync.workers.*;
import tended.tended.utils.UriFile;

/**
 * Written by hand in the style of Dagger's generated components (no annotation processing runs in
 * this build): the bindings of ServiceModule and ApplicationModule, the project's factories, one
 * injector for each class marked with ComponentMarker, and the members injection of each worker.
 * Bindings that the first commit keeps as singletons (the database, the repositories, the
 * controllers, the API) are held with DoubleCheck, as a Singleton scope would.
 */
public final class DaggerAppComponent implements AppComponent {
  private final ServiceModule serviceModule = new ServiceModule();
  private final ApplicationModule applicationModule = new ApplicationModule();

  private Provider<Context> contextProvider;
  private Provider<Calendar> calendarProvider;
  private Provider<SharedPreferences> preferencesProvider;
  private Provider<RxBleClient> rxBleClientProvider;
  private Provider<UriFile> uriFileProvider;
  private Provider<TendedDatabase> databaseProvider;
  private Provider<BluetoothAdapter> bluetoothAdapterProvider;
  private Provider<WorkManager> workManagerProvider;
  private Provider<FirebaseInstanceId> firebaseInstanceIdProvider;
  private Provider<TendedWorkerFactory> workerFactoryProvider;
  private Provider<ApiHolder> apiHolderProvider;
  private Provider<Gson> gsonProvider;
  private Provider<WorkScheduler> workSchedulerProvider;
  private Provider<DfuUpdateManager> dfuUpdateManagerProvider;
  private Provider<SyncScheduler> syncSchedulerProvider;
  private Provider<AuthSessionManager> authSessionManagerProvider;
  private Provider<RxJava2CallAdapterFactory> rxCallAdapterFactoryProvider;
  private Provider<ErrorHandlingCallAdapterFactory> callAdapterFactoryProvider;
  private Provider<OkHttpClient> okHttpClientProvider;
  private Provider<Retrofit> retrofitProvider;
  private Provider<ApiService> apiServiceProvider;
  private Provider<PermissionChecker> permissionCheckerProvider;
  private Provider<LiveAudioPreferences> liveAudioPreferencesProvider;
  private Provider<SingleLocationProvider> singleLocationProvider;
  private Provider<ReadingRepository> readingRepositoryProvider;
  private Provider<BluetoothDeviceManager> bluetoothDeviceManagerProvider;
  private Provider<ActivityRepository> activityRepositoryProvider;
  private Provider<VoiceTokenFetcher> voiceTokenFetcherProvider;
  private Provider<LiveAudioCallManager> liveAudioCallManagerProvider;
  private Provider<SosController> sosControllerProvider;
  private Provider<DeviceRegistry> deviceRegistryProvider;
  private Provider<ServiceController> serviceControllerProvider;
  private Provider<UserProfileRepository> userProfileRepositoryProvider;
  private Provider<HealthRepository> healthRepositoryProvider;
  private Provider<ContactRepository> contactRepositoryProvider;
  private Provider<app.account.AccountRepository> accountRepositoryProvider;
  private Provider<DefaultActivityRepository> defaultActivityRepositoryProvider;
  private Provider<ImageDownloader> imageDownloaderProvider;
  private Provider<ActivitySyncPresenter> activitySyncPresenterProvider;
  private Provider<NotificationHelper> notificationHelperProvider;
  private Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private DaggerAppComponent(Context context) {
    initialize(context);
  }

  public static AppComponent.Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(Context context) {
    contextProvider = InstanceFactory.create(context);
    calendarProvider = CalendarFactory.create(serviceModule);
    preferencesProvider = DoubleCheck.provider(PreferencesFactory.create(serviceModule, contextProvider));
    rxBleClientProvider = DoubleCheck.provider(HttpClientFactory.create(serviceModule, contextProvider));
    uriFileProvider = FileStoreFactory.create(serviceModule, contextProvider);
    databaseProvider = DoubleCheck.provider(DatabaseFactory.create(serviceModule, contextProvider));
    bluetoothAdapterProvider = BluetoothAdapterFactory.create(serviceModule, contextProvider);
    workManagerProvider = WorkManagerFactory.create(serviceModule, contextProvider);
    firebaseInstanceIdProvider = FirebaseInstanceIdFactory.create(serviceModule);
    workerFactoryProvider = SyncWorkerFactory.create(serviceModule);
    apiHolderProvider = DoubleCheck.provider(ApiHolder::new);
    gsonProvider = DoubleCheck.provider(applicationModule::provideGson);
    workSchedulerProvider = DoubleCheck.provider(
        WorkSchedulerFactory.create(workManagerProvider, databaseProvider, gsonProvider));
    dfuUpdateManagerProvider = DoubleCheck.provider(DfuUpdateManagerFactory.create(
        databaseProvider, workManagerProvider, preferencesProvider, contextProvider, calendarProvider));
    syncSchedulerProvider = DoubleCheck.provider(
        SyncSchedulerFactory.create(workManagerProvider, workSchedulerProvider, dfuUpdateManagerProvider));
    authSessionManagerProvider = DoubleCheck.provider(SyncDependenciesFactory.create(preferencesProvider,
        databaseProvider, apiHolderProvider, syncSchedulerProvider, firebaseInstanceIdProvider,
        workManagerProvider, contextProvider));
    rxCallAdapterFactoryProvider = ApplicationContextFactory.create(applicationModule);
    callAdapterFactoryProvider = ContextFactoryProvider.create(
        applicationModule, rxCallAdapterFactoryProvider, authSessionManagerProvider, contextProvider);
    okHttpClientProvider = DoubleCheck.provider(
        () -> applicationModule.provideOkHttpClient(authSessionManagerProvider.get()));
    retrofitProvider = DoubleCheck.provider(() -> applicationModule.provideRetrofit(contextProvider.get(),
        okHttpClientProvider.get(), gsonProvider.get(), callAdapterFactoryProvider.get()));
    apiServiceProvider = DoubleCheck.provider(
        RepositoryFactory.create(serviceModule, retrofitProvider, apiHolderProvider));
    permissionCheckerProvider = PermissionCheckerFactory.getInstance();
    liveAudioPreferencesProvider = DoubleCheck.provider(
        LiveAudioPreferencesFactory.create(preferencesProvider, permissionCheckerProvider, contextProvider));
    singleLocationProvider = DoubleCheck.provider(
        () -> SingleLocationProvider.create(contextProvider.get()));
    readingRepositoryProvider = DoubleCheck.provider(ReadingRepositoryFactory.create(databaseProvider));
    bluetoothDeviceManagerProvider = DoubleCheck.provider(BluetoothDeviceManagerFactory.createWithProviders(
        contextProvider, bluetoothAdapterProvider, readingRepositoryProvider, rxBleClientProvider));
    activityRepositoryProvider = DoubleCheck.provider(ActivityRepositoryFactory.create(databaseProvider,
        preferencesProvider, workManagerProvider, gsonProvider, contextProvider, syncSchedulerProvider,
        workSchedulerProvider));
    voiceTokenFetcherProvider = VoiceTokenFetcherFactory.create(apiServiceProvider);
    liveAudioCallManagerProvider = DoubleCheck.provider(LiveAudioCallManagerFactory.create(
        contextProvider, voiceTokenFetcherProvider, authSessionManagerProvider));
    sosControllerProvider = DoubleCheck.provider(SosControllerFactory.create(activityRepositoryProvider,
        bluetoothDeviceManagerProvider, liveAudioCallManagerProvider, contextProvider, singleLocationProvider,
        liveAudioPreferencesProvider));
    deviceRegistryProvider = DoubleCheck.provider(DeviceRegistryFactory.create(
        apiServiceProvider, authSessionManagerProvider, firebaseInstanceIdProvider, sosControllerProvider));
    serviceControllerProvider = DoubleCheck.provider(
        ServiceControllerFactory.create(deviceRegistryProvider, authSessionManagerProvider, contextProvider));
    userProfileRepositoryProvider = DoubleCheck.provider(UserProfileRepositoryFactory.create(
        databaseProvider, workManagerProvider, gsonProvider, uriFileProvider, apiServiceProvider));
    healthRepositoryProvider = DoubleCheck.provider(
        HealthRepositoryFactory.create(databaseProvider, workManagerProvider, gsonProvider));
    contactRepositoryProvider = DoubleCheck.provider(ContactRepositoryFactory.create(
        apiServiceProvider, databaseProvider, workManagerProvider, activityRepositoryProvider));
    accountRepositoryProvider = DoubleCheck.provider(AccountRepositoryFactory.create(apiServiceProvider,
        serviceControllerProvider, workManagerProvider, firebaseInstanceIdProvider,
        userProfileRepositoryProvider, healthRepositoryProvider, contextProvider, contactRepositoryProvider,
        liveAudioPreferencesProvider));
    defaultActivityRepositoryProvider =
        DoubleCheck.provider(DefaultActivityRepositoryFactory.create(databaseProvider));
    imageDownloaderProvider =
        DoubleCheck.provider(ImageDownloaderFactory.create(uriFileProvider, databaseProvider));
    activitySyncPresenterProvider = DoubleCheck.provider(ActivitySyncPresenter_Factory.create(
        sosControllerProvider, activityRepositoryProvider, bluetoothDeviceManagerProvider));
    notificationHelperProvider = DoubleCheck.provider(new NotificationHelperFactory(contextProvider));

    Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModels =
        MapBuilder.<Class<? extends ViewModel>, Provider<ViewModel>>newMapBuilder(14)
            .put(ActivityFlowViewModel.class, (Provider) ActivityFlowViewModelFactory.create(
                activityRepositoryProvider, defaultActivityRepositoryProvider, imageDownloaderProvider,
                bluetoothDeviceManagerProvider, sosControllerProvider, liveAudioPreferencesProvider))
            .put(ActivityListViewModel.class, (Provider) ActivityListViewModelFactory.create(
                activityRepositoryProvider, sosControllerProvider))
            .put(ActivityViewModel.class, (Provider) ActivityViewModelFactory.create(activityRepositoryProvider))
            .put(AuthViewModel.class, (Provider) AuthViewModelFactory.create(deviceRegistryProvider,
                serviceControllerProvider, syncSchedulerProvider, authSessionManagerProvider,
                liveAudioPreferencesProvider))
            .put(BluetoothViewModel.class, (Provider) BluetoothViewModelFactory.create(dfuUpdateManagerProvider))
            .put(DefaultActivityListViewModel.class,
                (Provider) DefaultActivityListViewModelFactory.create(defaultActivityRepositoryProvider))
            .put(EmailViewModel.class, (Provider) EmailViewModelFactory.create(
                accountRepositoryProvider, serviceControllerProvider, userProfileRepositoryProvider))
            .put(HomeViewModel.class, (Provider) HomeViewModelFactory.create(activityRepositoryProvider,
                userProfileRepositoryProvider, contextProvider, sosControllerProvider))
            .put(ItemListViewModel.class, (Provider) ItemListViewModelFactory.create(contactRepositoryProvider))
            .put(ItemViewModel.class, (Provider) ItemViewModelFactory.create(
                userProfileRepositoryProvider, readingRepositoryProvider, dfuUpdateManagerProvider))
            .put(MembershipViewModel.class, (Provider) MembershipViewModelFactory.create(
                userProfileRepositoryProvider, healthRepositoryProvider, contactRepositoryProvider,
                serviceControllerProvider))
            .put(PreferenceViewModel.class, (Provider) PreferenceViewModelFactory.create(liveAudioPreferencesProvider))
            .put(ProfileViewModel.class, (Provider) ProfileViewModelFactory.create(
                userProfileRepositoryProvider, healthRepositoryProvider))
            .put(SignUpViewModel.class, (Provider) SignUpViewModelFactory.create(accountRepositoryProvider,
                serviceControllerProvider, syncSchedulerProvider, contextProvider))
            .build();
    viewModelFactoryProvider = (Provider) ViewModelFactoryMapFactory.create(() -> viewModels);
  }

  /** One entry for each class that carries ComponentMarker: the injector that fills its fields. */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> androidInjectors() {
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(43)
        .put(ActiveActivityFragment.class, () -> (ActivitySubcomponent.Builder) x -> (ActivitySubcomponent)
            f -> ActiveActivityFragmentInjector.setController(f, sosControllerProvider.get()))
        .put(DeviceOverlayFragment.class, () -> (AlarmSubcomponent.Builder) x -> (AlarmSubcomponent)
            f -> DeviceOverlayInjector.inject(f, viewModelFactoryProvider.get()))
        .put(AppPermissionsFragment.class, () -> (CacheSubcomponent.Builder) x -> (CacheSubcomponent)
            f -> AppPermissionsFragmentInjector.setPermissionChecker(f, permissionCheckerProvider.get()))
        .put(ActivityReviewFragment.class, () -> (DownloadSubcomponent.Builder) x -> (DownloadSubcomponent)
            f -> ReviewFragmentBinder.injectViewModelFactory(f, viewModelFactoryProvider.get()))
        .put(HomeFragment.class, () -> (FragmentSubcomponent.Builder) x -> (FragmentSubcomponent) f -> { })
        .put(SignupAvatarFragment.class, () -> (LocationSubcomponent.Builder) x -> (LocationSubcomponent)
            f -> BaseFieldSetter.setViewModelFactory(f, viewModelFactoryProvider.get()))
        .put(ChangeEmailFragment.class, () -> (NotificationSubcomponent.Builder) x -> (NotificationSubcomponent)
            f -> ChangeEmailInjector.inject(f, viewModelFactoryProvider.get()))
        .put(DeviceConnectFragment.class, () -> (ParserSubcomponent.Builder) x -> (ParserSubcomponent)
            f -> DeviceConnectFragmentInjector.setConnectionManager(f, bluetoothDeviceManagerProvider.get()))
        .put(NameFragment.class, () -> (ProviderSubcomponent.Builder) x -> (ProviderSubcomponent)
            f -> BaseFieldSetter.setViewModelFactory(f, viewModelFactoryProvider.get()))
        .put(MedicalConditionsFragment.class, () -> (ReceiverSubcomponent.Builder) x -> (ReceiverSubcomponent)
            f -> BaseFieldSetter.setViewModelFactory(f, viewModelFactoryProvider.get()))
        .put(AccountSettingsFragment.class, () -> (ReminderSubcomponent.Builder) x -> (ReminderSubcomponent)
            f -> AccountSettingsInjector.inject(f, viewModelFactoryProvider.get()))
        .put(ProfileFragment.class, () -> (ScheduleSubcomponent.Builder) x -> (ScheduleSubcomponent)
            f -> ProfileFragmentInjector.inject(f, viewModelFactoryProvider.get()))
        .put(HomeWrapperFragment.class, () -> (ServiceSubcomponent.Builder) x -> (ServiceSubcomponent) f -> {
          BluetoothFragmentInjector.setPrerequisiteChecker(f, permissionCheckerProvider.get());
          BluetoothFragmentInjector.setBluetoothConnector(f, bluetoothDeviceManagerProvider.get());
          HomeWrapperFragmentInjector.setViewModelFactory(f, viewModelFactoryProvider.get());
          HomeWrapperFragmentInjector.setDependency(f, sosControllerProvider.get());
        })
        .put(ActivityContactsFragment.class, () -> (SessionSubcomponent.Builder) x -> (SessionSubcomponent)
            f -> ContactsFragmentBinder.injectViewModelFactory(f, viewModelFactoryProvider.get()))
        .put(ActivityImageFragment.class, () -> (SettingsSubcomponent.Builder) x -> (SettingsSubcomponent)
            f -> ImageFragmentInjector.injectViewModelFactory(f, viewModelFactoryProvider.get()))
        .put(ChangePasswordFragment.class, () -> (UpdateSubcomponent.Builder) x -> (UpdateSubcomponent)
            f -> ChangePasswordFragmentInjector.injectViewModelFactory(f, viewModelFactoryProvider.get()))
        .put(MicPermissionFragment.class, () -> (ViewModelSubcomponent.Builder) x -> (ViewModelSubcomponent) f -> {
          MicPermissionFieldSetter.setViewModelFactory(f, viewModelFactoryProvider.get());
          MicPermissionFieldSetter.setPermissionGate(f, permissionCheckerProvider.get());
        })
        .put(MedicationAllergiesFragment.class, () -> (WorkerSubcomponent.Builder) x -> (WorkerSubcomponent)
            f -> BaseFieldSetter.setViewModelFactory(f, viewModelFactoryProvider.get()))
        .put(BluetoothService.class, () -> (BluetoothServiceSubcomponent.Builder) x -> (BluetoothServiceSubcomponent)
            s -> {
              BluetoothServiceInjector.injectSession(s, rxBleClientProvider.get());
              BluetoothServiceInjector.injectNotificationHelper(s, notificationHelperProvider.get());
              BluetoothServiceInjector.injectConnectionState(s, sosControllerProvider.get());
              BluetoothServiceInjector.injectCharacteristicWriter(s, activitySyncPresenterProvider.get());
              BluetoothServiceInjector.injectCharacteristicCache(s, liveAudioCallManagerProvider.get());
              BluetoothServiceInjector.injectDeviceCache(s, readingRepositoryProvider.get());
              BluetoothServiceInjector.injectDfuListener(s, dfuUpdateManagerProvider.get());
              BluetoothServiceInjector.injectDataProcessor(s, singleLocationProvider.get());
            })
        .put(CancelUpdateNotificationBroadcastReceiver.class, () -> (CancelNotificationSubcomponent.Builder)
            x -> (CancelNotificationSubcomponent)
            r -> ReceiverInjector.injectNotificationHelper(r, notificationHelperProvider.get()))
        .put(DfuService.class, () -> (DfuServiceSubcomponent.Builder) x -> (DfuServiceSubcomponent)
            s -> {
              DfuServiceInjector.injectDfuListener(s, dfuUpdateManagerProvider.get());
              s.setBleClient(rxBleClientProvider.get());
            })
        .put(FcmHandler.class, () -> (FcmHandlerSubcomponent.Builder) x -> (FcmHandlerSubcomponent) s -> {
          FcmHandlerInjector.inject(s, workManagerProvider.get());
          FcmHandlerInjector.inject(s, (Object) TwilioVoiceHandlerFactory.newInstance());
          FcmHandlerInjector.inject(s, sosControllerProvider.get());
          FcmHandlerInjector.inject(s, liveAudioCallManagerProvider.get());
          FcmHandlerInjector.inject(s, authSessionManagerProvider.get());
        })
        .put(ActivityListFragment.class, injector((ActivityListFragment f) ->
            ActivityListFragmentInjector.setViewModelFactory(f, viewModelFactoryProvider.get())))
        .put(DefaultActivitiesFragment.class, injector((DefaultActivitiesFragment f) ->
            DefaultActivitiesFragmentInjector.setViewModelFactory(f, viewModelFactoryProvider.get())))
        .put(ResetPasswordFragment.class, injector((ResetPasswordFragment f) ->
            ResetPasswordFragmentInjector.setViewModelFactory(f, viewModelFactoryProvider.get())))
        .put(CreateContactFragment.class, injector((CreateContactFragment f) ->
            ContactViewModelInjector.injectViewModelFactory(f, viewModelFactoryProvider.get())))
        .put(BluetoothFragment.class, injector((BluetoothFragment f) -> {
          BluetoothFragmentInjector.setPrerequisiteChecker(f, permissionCheckerProvider.get());
          BluetoothFragmentInjector.setBluetoothConnector(f, bluetoothDeviceManagerProvider.get());
        }))
        .put(DevicesSettingsFragment.class, injector((DevicesSettingsFragment f) -> {
          BluetoothFragmentInjector.setPrerequisiteChecker(f, permissionCheckerProvider.get());
          BluetoothFragmentInjector.setBluetoothConnector(f, bluetoothDeviceManagerProvider.get());
          DevicesSettingsFragmentInjector.injectViewModelFactory(f, viewModelFactoryProvider.get());
        }))
        .put(SettingsViewPagerFragment.class, injector((SettingsViewPagerFragment f) ->
            SettingsViewPagerFragmentInjector.injectViewModelFactory(f, viewModelFactoryProvider.get())))
        .put(DeviceUpdateFragment.class, injector((DeviceUpdateFragment f) ->
            DeviceUpdateFragmentInjector.setViewModelFactory(f, viewModelFactoryProvider.get())))
        .put(SignupBasicDetailsFragment.class, injector((SignupBasicDetailsFragment f) ->
            SignupBasicDetailsBinder.injectViewModelFactory(f, viewModelFactoryProvider.get())))
        .put(BloodTypeFragment.class, signupFieldInjector())
        .put(DateOfBirthFragment.class, signupFieldInjector())
        .put(HeightFragment.class, signupFieldInjector())
        .put(SexFragment.class, signupFieldInjector())
        .put(WeightFragment.class, signupFieldInjector())
        .put(CreateAmendActivity.class, injector((CreateAmendActivity a) ->
            CreateAmendActivityInjector.inject(a, viewModelFactoryProvider.get())))
        .put(LoginActivity.class, injector((LoginActivity a) ->
            LoginActivityInjector.inject(a, viewModelFactoryProvider.get())))
        .put(SignupActivity.class, injector((SignupActivity a) ->
            SignupActivityInjector.inject(a, viewModelFactoryProvider.get())))
        .put(DeviceDisconnectedActivity.class, injector((DeviceDisconnectedActivity a) ->
            DeviceDisconnectedActivityInjector.inject(a, bluetoothDeviceManagerProvider.get())))
        .put(EmergencyModeActiveActivity.class, injector((EmergencyModeActiveActivity a) ->
            EmergencyModeActiveActivityInjector.inject(a, sosControllerProvider.get())))
        .put(MasterActivity.class, injector((MasterActivity a) -> {
          MasterActivityInjector.inject(a, sosControllerProvider.get());
          MasterActivityInjector.inject(a, serviceControllerProvider.get());
        }))
        .put(TutorialVideoActivity.class, injector((TutorialVideoActivity a) -> { }))
        .build();
  }

  private static <T> Provider<AndroidInjector.Factory<?>> injector(AndroidInjector<T> membersInjector) {
    return () -> (AndroidInjector.Factory<T>) instance -> membersInjector;
  }

  private Provider<AndroidInjector.Factory<?>> signupFieldInjector() {
    return injector(f -> BaseFieldSetter.setViewModelFactory(f, viewModelFactoryProvider.get()));
  }

  @Override
  public void inject(TendedApplication application) {
    application.androidInjector = DispatchingAndroidInjector_Factory.newInstance(
        androidInjectors(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
    application.workerFactory = workerFactoryProvider.get();
  }

  private <T> T injectWorker(T worker) {
    BaseWorkerInjector.injectSettings(worker, apiServiceProvider.get());
    BaseWorkerInjector.injectDatabase(worker, databaseProvider.get());
    return worker;
  }

  @Override
  public void inject(CreateActivityWorker worker) {
    injectWorker(worker);
    CreateActivityWorkerInjector.injectLinkRepository(worker, sosControllerProvider.get());
    CreateActivityWorkerInjector.injectActivityService(worker, activityRepositoryProvider.get());
  }

  @Override
  public void inject(DeleteActivityWorker worker) {
    injectWorker(worker);
  }

  @Override
  public void inject(DeleteContactWorker worker) {
    injectWorker(worker);
  }

  @Override
  public void inject(EmergencyCheckWorker worker) {
    injectWorker(worker);
    EmergencyCheckWorkerInjector.injectLinkRepository(worker, sosControllerProvider.get());
    EmergencyCheckWorkerInjector.injectActivityService(worker, activityRepositoryProvider.get());
  }

  @Override
  public void inject(FullSyncWorker worker) {
    injectWorker(worker);
    FullSyncWorkerInjector.injectScheduler(worker, workManagerProvider.get());
  }

  @Override
  public void inject(GetActivitiesWorker worker) {
    injectWorker(worker);
  }

  @Override
  public void inject(GetContactsWorker worker) {
    injectWorker(worker);
  }

  @Override
  public void inject(GetDefaultActivitiesWorker worker) {
    injectWorker(worker);
  }

  @Override
  public void inject(GetDfuWorker worker) {
    injectWorker(worker);
    GetDfuWorkerInjector.injectDfuHelper(worker, uriFileProvider.get());
  }

  @Override
  public void inject(GetHealthWorker worker) {
    injectWorker(worker);
  }

  @Override
  public void inject(GetMobileImagesWorker worker) {
    injectWorker(worker);
    GetMobileImagesWorkerInjector.injectImageService(worker, imageDownloaderProvider.get());
  }

  @Override
  public void inject(GetProfileWorker worker) {
    injectWorker(worker);
    GetProfileWorkerInjector.injectProfileService(worker, userProfileRepositoryProvider.get());
  }

  @Override
  public void inject(GetSingleActivityWorker worker) {
    injectWorker(worker);
    GetSingleActivityWorkerInjector.injectActivityStore(worker, sosControllerProvider.get());
  }

  @Override
  public void inject(GetSingleContactWorker worker) {
    injectWorker(worker);
    GetSingleContactWorkerInjector.injectContactStore(worker, sosControllerProvider.get());
    GetSingleContactWorkerInjector.injectContactService(worker, contactRepositoryProvider.get());
  }

  @Override
  public void inject(UpdateActivityWorker worker) {
    injectWorker(worker);
    UpdateActivityWorkerInjector.injectActivityService(worker, activityRepositoryProvider.get());
  }

  @Override
  public void inject(UpdateAvatarWorker worker) {
    injectWorker(worker);
    UpdateAvatarWorkerInjector.injectAvatarStore(worker, apiServiceProvider.get());
  }

  @Override
  public void inject(UpdateEmergencyModeWorker worker) {
    injectWorker(worker);
    UpdateEmergencyModeWorkerInjector.injectJsonParser(worker, gsonProvider.get());
  }

  @Override
  public void inject(UpdateFcmTokenWorker worker) {
    injectWorker(worker);
  }

  @Override
  public void inject(UpdateHealthWorker worker) {
    injectWorker(worker);
    UpdateHealthWorkerInjector.injectJsonParser(worker, gsonProvider.get());
  }

  @Override
  public void inject(UpdateProfileWorker worker) {
    injectWorker(worker);
    UpdateProfileWorkerInjector.injectJsonParser(worker, gsonProvider.get());
  }

  private static final class Builder implements AppComponent.Builder {
    private Context context;
    private TendedApplication application;

    @Override
    public AppComponent.Builder setContext(Context context) {
      this.context = context;
      return this;
    }

    @Override
    public AppComponent.Builder setApplication(TendedApplication application) {
      this.application = application;
      return this;
    }

    /**
     * One graph per process: TendedWorkerFactory asks for a component for every worker, and its
     * workers must share the application's database and SosController, or the screens never see
     * what they write.
     */
    @Override
    public AppComponent build() {
      if (application.component == null) application.component = new DaggerAppComponent(context);
      return application.component;
    }
  }
}
