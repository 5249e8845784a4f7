/*
 * Static setters for a GetSingleContactWorker: one stores an SosController in notifier, the other
 * stores a ContactRepository in contactService.
 */
package tended.tended.sync.workers;

import app.account.ContactRepository;
import app.activity.sos.SosController;

public final class GetSingleContactWorkerInjector {
  public static void injectContactStore(
      GetSingleContactWorker instance,
      SosController store
  ) {
    instance.notifier = store;
  }

  public static void injectContactService(
      GetSingleContactWorker instance,
      ContactRepository contactService
  ) {
    instance.contactService = contactService;
  }
}
