package app.account.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.r;

import org.reactivestreams.Publisher;

import java.util.List;

import app.account.DefaultActivityRepository;
import f.b.m0.a_2;
import io.reactivex.functions.Function;
import tended.tended.pojos.activities.DefaultActivity;

/**
 * Keeps two lists. activities shows search results while a query is set. filteredActivities holds
 * the last full list received while no query was set.
 */
public class DefaultActivityListViewModel extends ViewModel {
    private String query;
    private f.b.e0.b_2 disposables = new f.b.e0.b_2();
    private DefaultActivityRepository repository;
    private r<List<DefaultActivity>> activities = new r<>();
    private r<List<DefaultActivity>> filteredActivities = new r<>();

    public DefaultActivityListViewModel(DefaultActivityRepository repository) {
        this.repository = repository;
        // Each new full list is routed through the current query, so a repository update does not
        // replace an active search with the unfiltered list.
        disposables.c(repository.observeDefaultActivities()
        .a(new Function<List<DefaultActivity>, Publisher<List<DefaultActivity>>>() {
            // While a search query is set, emit the search results instead of the full list.
            @Override
            public Publisher<List<DefaultActivity>> apply(List<DefaultActivity> defaultActivities) {
                if(hasQuery()) {
                    return DefaultActivityListViewModel.this.repository.searchDefaultActivities(query).g();
                } else {
                    filteredActivities.a(defaultActivities);
                    return f.b.i_2.a(defaultActivities);
                }
            }
            })
                .b(a_2.b())
                .c(new f.b.o0.a_2<List<DefaultActivity>>() {
                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void b(List<DefaultActivity> defaultActivities) {
                        activities.a(defaultActivities);
                    }

                    @Override
                    public void a() {

                    }
                }));
    }

    /**
     * null and an empty string both count as no query.
     */
    private boolean hasQuery() {
        return query!=null&&!query.isEmpty();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.a();
    }

    /**
     * Stores the query for later repository emissions and also runs the search now, so results
     * appear without waiting for the data to change.
     */
    public void search(String query) {
        this.query = query;
        disposables.c(repository.searchDefaultActivities(query)
        .b(a_2.b())
                .c(new f.b.j0.d_2<List<DefaultActivity>>() {
                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void a(List<DefaultActivity> defaultActivities) {
                        activities.a(defaultActivities);
                    }
                }));
    }

    public LiveData<List<DefaultActivity>> getFilteredActivities() {
        return filteredActivities;
    }

    public LiveData<List<DefaultActivity>> getActivities() {
        return activities;
    }
}
