package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.account.ImageDownloader;
import app.auth.ApiResponse;
import app.auth.ProductSummary;
import app.di.AppComponent;

import f.b.b0;
import f.b.q;
import f.b.t;
import f.b.x;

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
        imageDao = database.getTaskDao();
    }

    @SuppressLint("CheckResult")
    @NonNull
    @Override
    public Result doWork() {
        super.doWork();

        api.getMobileImages()
                .a(okFilter())
                .a(imageDao.getAll().b().a(new ArrayList<>()),
                        (f.b.g0.b_2<ApiResponse<List<ProductSummary>>, List<ProductSummary>, List<ProductSummary>>) (mediaApiResponse, productSummaries) -> {
                            List<ProductSummary> updated = mergeImageUrls(productSummaries, mediaApiResponse.getResults());
                            imageDao.upsertAll(updated);
                            return updated;
                        })
                .d((f.b.g0.h_2<List<ProductSummary>, Iterable<ProductSummary>>) list -> list)
                .d((f.b.g0.h_2<ProductSummary, b0<ProductSummary>>) imageService::downloadImage)
                .d((f.b.g0.h_2<ProductSummary, b0<ProductSummary>>) productSummary -> {
                    imageDao.insert(productSummary);
                    return x.b(productSummary);
                })
                .g((f.b.g0.h_2<Throwable, t<? extends ProductSummary>>) throwable -> {
                    if (throwable instanceof MalformedURLException) {
                        return q.o();
                    } else {
                        return q.b(throwable);
                    }
                })
                .m()
                .a((f.b.g0.f_2<List<ProductSummary>>) productSummaries -> {
                }, new ErrorConsumer());
        return resolveResult();
    }
}
