/*
 * Lists the default activities from DefaultActivityListViewModel, with a search box that passes
 * every query change or submit to the view model. onCreate builds the view model from the factory
 * that DefaultActivitiesFragmentInjector sets. onCreateView wires an AddActivityAdapter: a row tap
 * opens the create/amend screen for that default, and the add action moves the parent pager to the
 * custom-creation page. Two observers on the same list keep the rows and the empty message in
 * step.
 */
package app.activitylist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.di.ComponentMarker;
import app.account.viewmodels.DefaultActivityListViewModel;

import tended.tended.R;
import tended.tended.activities.CreateAmendActivity;
import tended.tended.pojos.activities.DefaultActivity;
import tended.tended.utils.ActivityAdapter;
import tended.tended.utils.AddActivityAdapter;

/**
 * This fragment will show a list of
 * default activities.
 */
@ComponentMarker
public class DefaultActivitiesFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Package-private so DefaultActivitiesFragmentInjector can assign it before onCreate.
     */
    ViewModelProvider.Factory viewModelFactory;

    private DefaultActivityListViewModel viewModel;

    private TextView emptyTextView;

    /**
     * Kept as a field because the list observer below refills it after onCreateView returns.
     */
    private ActivityAdapter<DefaultActivity> adapter;

    private void openCreateActivity() {
        ActivityListFlowFragment parentFragment = (ActivityListFlowFragment) getParentFragment();
        if (parentFragment != null) {
            // Page 2 of the parent pager is the custom activity creation step.
            parentFragment.showPage(2, true);
        }
    }

    private void editActivity(DefaultActivity activity) {
        if (getContext() != null) {
            int activityId = activity.getId();
            Intent intent = new Intent(getContext(), CreateAmendActivity.class);
            // Sends the "default_id" extra, unlike ActivityListFragment, which sends
            // "activity_id". Launching through the parent routes the result to the parent's
            // onActivityResult.
            intent.putExtra("default_id", activityId);
            ((ActivityListFlowFragment) getParentFragment()).startCreateActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_activity_defaults_list, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.default_activity_list);
        recyclerView.setHasFixedSize(true);

        emptyTextView = view.findViewById(R.id.defaultActivitiesEmptyTextView);

        adapter = new AddActivityAdapter(
                new ActivityAdapter.ActivityClickListener<DefaultActivity>() {
                    @Override
                    public void onActivityClick(DefaultActivity activity) {
                        editActivity(activity);
                    }
                },
                new AddActivityAdapter.OnAddClickListener() {
                    @Override
                    public void onAddClicked() {
                        openCreateActivity();
                    }
                });
        recyclerView.setAdapter(adapter);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // The empty message follows the adapter's list, getActivities, which holds the search
        // results, so it reflects the current search.
        viewModel.getActivities().observe(getViewLifecycleOwner(), new Observer<List<DefaultActivity>>() {
            @Override
            public void onChanged(List<DefaultActivity> defaultActivities) {
                emptyTextView.setVisibility(defaultActivities.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        // Both observers receive every emission of the same LiveData, and both are tied to the
        // view lifecycle so they end with the view.
        viewModel.getActivities().observe(getViewLifecycleOwner(), new Observer<List<DefaultActivity>>() {
            @Override
            public void onChanged(List<DefaultActivity> activities) {
                adapter.setItems(activities);
            }
        });

        SearchView searchView = view.findViewById(R.id.default_activity_searchView);
        searchView.setOnQueryTextListener(this);
        // Move the search icon to the end of its parent
        ImageView searchMag = searchView.findViewById(R.id.search_mag_icon);
        // The icon is found by the SearchView's internal id; removing it and adding it back
        // appends it as the last child of its parent.
        ViewGroup searchPlate = (ViewGroup) searchMag.getParent();
        searchPlate.removeView(searchMag);
        searchPlate.addView(searchMag);
        return view;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled, so SearchView skips its default submit
        // action.
        viewModel.search(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Searching on every change keeps the list filtered as the user types; an empty query is
        // passed on like any other.
        viewModel.search(query);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the injected factory and runs before onCreateView, so viewModel exists when the
        // observers are added.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(DefaultActivityListViewModel.class);
    }

}
