package app.di;

import android.content.Context;

import tended.tended.application.TendedApplication;
import tended.tended.sync.workers.CreateActivityWorker;
import tended.tended.sync.workers.DeleteActivityWorker;
import tended.tended.sync.workers.DeleteContactWorker;
import tended.tended.sync.workers.EmergencyCheckWorker;
import tended.tended.sync.workers.FullSyncWorker;
import tended.tended.sync.workers.GetActivitiesWorker;
import tended.tended.sync.workers.GetContactsWorker;
import tended.tended.sync.workers.GetDefaultActivitiesWorker;
import tended.tended.sync.workers.GetDfuWorker;
import tended.tended.sync.workers.GetHealthWorker;
import tended.tended.sync.workers.GetMobileImagesWorker;
import tended.tended.sync.workers.GetProfileWorker;
import tended.tended.sync.workers.GetSingleActivityWorker;
import tended.tended.sync.workers.GetSingleContactWorker;
import tended.tended.sync.workers.UpdateActivityWorker;
import tended.tended.sync.workers.UpdateAvatarWorker;
import tended.tended.sync.workers.UpdateEmergencyModeWorker;
import tended.tended.sync.workers.UpdateFcmTokenWorker;
import tended.tended.sync.workers.UpdateHealthWorker;
import tended.tended.sync.workers.UpdateProfileWorker;

/** The application's object graph: the application and each worker are injected from it. */
public interface AppComponent {

  interface Builder {
    Builder setContext(Context context);

    Builder setApplication(TendedApplication application);

    AppComponent build();
  }

  void inject(TendedApplication application);

  void inject(CreateActivityWorker worker);

  void inject(DeleteActivityWorker worker);

  void inject(DeleteContactWorker worker);

  void inject(EmergencyCheckWorker worker);

  void inject(FullSyncWorker worker);

  void inject(GetActivitiesWorker worker);

  void inject(GetContactsWorker worker);

  void inject(GetDefaultActivitiesWorker worker);

  void inject(GetDfuWorker worker);

  void inject(GetHealthWorker worker);

  void inject(GetMobileImagesWorker worker);

  void inject(GetProfileWorker worker);

  void inject(GetSingleActivityWorker worker);

  void inject(GetSingleContactWorker worker);

  void inject(UpdateActivityWorker worker);

  void inject(UpdateAvatarWorker worker);

  void inject(UpdateEmergencyModeWorker worker);

  void inject(UpdateFcmTokenWorker worker);

  void inject(UpdateHealthWorker worker);

  void inject(UpdateProfileWorker worker);
}
