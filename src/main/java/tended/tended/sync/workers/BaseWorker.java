/*
 * Shared base for the sync workers: it holds the injected API service and database, one mutable
 * Result that the RxJava callbacks update, and helpers to filter API responses and show
 * notifications. A subclass gets its fields through accept(AppComponent), starts a request in
 * doWork, routes rejected responses and errors into the stored result through ResponseFilter and
 * ErrorConsumer, and returns resolveResult(). The result starts as success and only changes
 * through setSuccess, setRetry and clearRetry.
 */
package tended.tended.sync.workers;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.activity.sos.NotificationHelper;
import app.api.ApiService;
import app.auth.ApiResponse;
import app.di.AppComponent;
import app.logging.CrashReporter;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import tended.tended.R;
import tended.tended.database.TendedDatabase;

abstract class BaseWorker extends Worker {

    /**
     * Injected by subclasses through accept; null until then, so accept must run before doWork.
     */
    ApiService api;

    /**
     * Injected like api; resolveResult and the subclasses' DAO lookups read it, so it too must be
     * set before doWork.
     */
    TendedDatabase database;

    BaseWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Starts as Result.success(); setRetry(false) also falls back to it.
     */
    private Result result = Result.success();

    /**
     * Each subclass calls component.inject(this) here and may then pull its DAOs from database.
     */
    abstract void accept(AppComponent component);

    /**
     * setSuccess(false) gives failure, which clearRetry and resolveResult leave as it is.
     */
    void setSuccess(boolean success) {
        result = success ? Result.success() : Result.failure();
    }

    void setRetry(boolean shouldRetry) {
        result = shouldRetry ? Result.retry() : Result.success();
    }

    /**
     * Subclasses call this first; it has no effect on the stored result, which they return through
     * resolveResult instead.
     */
    @Override public Result doWork() {
        return Result.success();
    }

    /**
     * Only a pending retry is changed, to Result.failure(); any other result stays.
     */
    void clearRetry() {
        if (result.equals(Result.retry())) result = Result.failure();
    }

    /**
     * Reads the result as it stands when called, so only filter rejections or errors delivered
     * before this call change what is returned.
     */
    Result resolveResult() {
        // The notification DAO delete runs only when the result is still Result.success().
        if (result.equals(Result.success())) {
            // getId() is this work request's UUID, so the notification row tied to this run is
            // removed only on success.
            database.notificationDao().deleteByUuid(getId());
        }
        return result;
    }

    <T> Predicate<T> okFilter() {
        // Accepts a response only when its status equals "OK" and its results are non-null.
        return new ResponseFilter<>(Collections.singletonList("OK"));
    }

    <T> Predicate<T> filterResponses(String... strings) {
        // The caller's codes are copied into a growable list so "OK" can be added;
        // filterResponses("A") accepts status "A" or "OK".
        ArrayList<String> allowed = new ArrayList<>(Arrays.asList(strings));
        allowed.add("OK");

        return new ResponseFilter<>(allowed);
    }

    /**
     * Wraps the throwable so the report shows it came from a worker, then marks the run for retry
     * rather than failure.
     */
    final class ErrorConsumer implements Consumer<Throwable> {

        @Override public void accept(Throwable throwable) {
            RuntimeException exception = new RuntimeException("Error when running worker", throwable);
            CrashReporter.error(exception);
            setRetry(true);
        }
    }

    /**
     * Lets through only responses with one of the accepted status codes and with results;
     * anything else marks the worker for a retry.
     */
    private class ResponseFilter<T> implements Predicate<T> {

        /**
         * Status strings compared with equals through List.contains; order and duplicates do not
         * matter.
         */
        private final List<String> codes;

        private ResponseFilter(List<String> codes) {
            this.codes = codes;
        }

        /**
         * Any value that is not an ApiResponse, has an unlisted status, or has null results falls
         * through to the retry path.
         */
        @Override public boolean test(T t) {
            if (t instanceof ApiResponse<?>) {
                ApiResponse<?> apiResponse = (ApiResponse<?>) t;

                if (codes.contains(apiResponse.getStatus()) && apiResponse.getResults() != null) {
                    return true;
                }
            }

            // Rejection sets the retry result as a side effect; downstream the stream simply ends
            // empty, so subscribers see no value.
            setRetry(true);
            return false;
        }
    }

    /**
     * message is a string resource id; the title is always the fixed activity_stopped string.
     */
    void showNotification(int message) {
        Context context = getApplicationContext();
        CharSequence text = context.getText(message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "tended_general_notifications");
        builder.setContentTitle(context.getString(R.string.activity_stopped));
        builder.setContentText(text);
        // BigTextStyle lets the full message show when the notification is expanded instead of
        // being cut to one line.
        NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
        big.bigText(text);
        builder.setStyle(big);
        builder.setSmallIcon(R.drawable.ic_logo_white);
        builder.setColor(context.getResources().getColor(R.color.tended_blue));
        NotificationHelper.showNotification(builder.build(), context);
    }
}
