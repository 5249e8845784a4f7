/*
 * Refreshes product summaries and their images. The server list is paired with the first stored
 * list, stored icon Uris are copied onto matching server entries, and the merged list is upserted.
 * Each entry's image is then downloaded and its summary inserted again. A MalformedURLException
 * ends the image stage quietly, while other errors reach ErrorConsumer.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.account.ImageDownloader;
import app.auth.ApiResponse;
import app.auth.ProductSummary;
import app.di.AppComponent;

import io.reactivex.SingleSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import tended.tended.database.dao.TaskDao;

public class GetMobileImagesWorker extends BaseWorker {

    @Inject
    ImageDownloader imageService;
    private TaskDao imageDao;

    public GetMobileImagesWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Copies each stored entry's non-null icon Uri onto the server entry with the same id. The
     * server list is changed in place and returned, so icons that were already saved survive a
     * refresh; a null updated list is returned as null.
     */
    private List<ProductSummary> mergeImageUrls(List<ProductSummary> base, List<ProductSummary> updated) {
        for (ProductSummary b : base) {
            if (b.getIconUri() == null) {
                continue;
            }
            if (updated != null) {
                for (ProductSummary p : updated) {
                    if (b.getId() == p.getId()) {
                        p.setIconUri(b.getIconUri());
                    }
                }
            }
        }
        return updated;
    }

    @Override
    void accept(AppComponent component) {
        component.inject(this);
        imageDao = database.reminderDao();
    }

    @SuppressLint("CheckResult")
    @NonNull
    @Override
    public Result doWork() {
        super.doWork();

        api.getMobileImages()
                .filter(okFilter())
                .zipWith(imageDao.getAll().firstElement().defaultIfEmpty(new ArrayList<>()),
                        (io.reactivex.functions.BiFunction<ApiResponse<List<ProductSummary>>, List<ProductSummary>, List<ProductSummary>>) (mediaApiResponse, productSummaries) -> {
                            List<ProductSummary> updated = mergeImageUrls(productSummaries, mediaApiResponse.getResults());
                            // The merged list is saved before any download starts, so it is kept
                            // even if the images fail.
                            imageDao.upsertAll(updated);
                            return updated;
                        })
                .flattenAsObservable((io.reactivex.functions.Function<List<ProductSummary>, Iterable<ProductSummary>>) list -> list)
                .flatMapSingle((io.reactivex.functions.Function<ProductSummary, SingleSource<ProductSummary>>) imageService::downloadImage)
                .flatMapSingle((io.reactivex.functions.Function<ProductSummary, SingleSource<ProductSummary>>) productSummary -> {
                    imageDao.insert(productSummary);
                    return Single.just(productSummary);
                })
                .onErrorResumeNext((io.reactivex.functions.Function<Throwable, ObservableSource<? extends ProductSummary>>) throwable -> {
                    // A malformed image URL completes the stream instead of failing it, and any
                    // items not yet processed are then skipped.
                    if (throwable instanceof MalformedURLException) {
                        return Observable.empty();
                    } else {
                        return Observable.error(throwable);
                    }
                })
                .toList()
                .subscribe((io.reactivex.functions.Consumer<List<ProductSummary>>) productSummaries -> {
                }, new ErrorConsumer());
        return resolveResult();
    }
}
