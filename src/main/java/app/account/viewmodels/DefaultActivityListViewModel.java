/*
 * Lists default activities with optional search. The constructor follows the repository's stream.
 * For each emission it posts either that full list or a fresh search for the stored query. search
 * runs a one-shot query and posts its result to the same LiveData. Because both paths read the
 * query field, a later change to the stored list reruns the last non-empty search instead of
 * showing everything.
 */
package app.account.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import org.reactivestreams.Publisher;

import java.util.List;

import app.account.DefaultActivityRepository;
import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.functions.Function;
import tended.tended.pojos.activities.DefaultActivity;

/**
 * activities holds the full list while no query is set and the search results while one is.
 */
public class DefaultActivityListViewModel extends ViewModel {
    /**
     * Set by search and read by the stream's flatMap on an io thread. It starts as null, which
     * counts as no query.
     */
    private String query;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Handle of the latest one-shot search, replaced on each search call.
     */
    private Disposable searchDisposable;
    private DefaultActivityRepository repository;
    private MutableLiveData<List<DefaultActivity>> activities = new MutableLiveData<>();

    public DefaultActivityListViewModel(DefaultActivityRepository repository) {
        this.repository = repository;
        disposables.add(repository.observeDefaultActivities()
        .flatMap(new Function<List<DefaultActivity>, Publisher<List<DefaultActivity>>>() {
            // While a search query is set, emit the search results instead of the full list.
            @Override
            public Publisher<List<DefaultActivity>> apply(List<DefaultActivity> defaultActivities) {
                if(hasQuery()) {
                    // flatMap subscribes to each new search without cancelling an earlier one, so
                    // results post in the order the searches finish.
                    return DefaultActivityListViewModel.this.repository.searchDefaultActivities(query).toFlowable();
                } else {
                    return Flowable.just(defaultActivities);
                }
            }
            })
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSubscriber<List<DefaultActivity>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<DefaultActivity> defaultActivities) {
                        activities.postValue(defaultActivities);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * An empty string counts as no query, so after search("") the next list change shows the full
     * list again.
     */
    private boolean hasQuery() {
        return query!=null&&!query.isEmpty();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.clear();
    }

    public void search(String query) {
        this.query = query;
        // Removing the previous search from the composite also disposes it, so a late result from
        // it cannot overwrite the newer one.
        if (searchDisposable != null) {
            disposables.remove(searchDisposable);
        }
        // The query goes to the repository even when empty or null, and what that returns is shown
        // until the list next changes.
        searchDisposable = repository.searchDefaultActivities(query)
        .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<List<DefaultActivity>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSuccess(List<DefaultActivity> defaultActivities) {
                        activities.postValue(defaultActivities);
                    }
                });
        disposables.add(searchDisposable);
    }

    public LiveData<List<DefaultActivity>> getActivities() {
        return activities;
    }
}
