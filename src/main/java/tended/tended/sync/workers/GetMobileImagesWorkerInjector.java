/*
 * Static setter that stores the ImageDownloader in the GetMobileImagesWorker's imageService field.
 */
package tended.tended.sync.workers;

import app.account.ImageDownloader;

public final class GetMobileImagesWorkerInjector {
  public static void injectImageService(
      GetMobileImagesWorker instance,
      ImageDownloader imageService
  ) {
    instance.imageService = imageService;
  }
}
