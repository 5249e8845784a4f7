/*
 * Lists the user's own activities from ActivityListViewModel and lets each row be edited or
 * deleted. onCreate builds the view model from viewModelFactory, so ActivityListFragmentInjector
 * must set that field first. onCreateView then observes the activity list to refill the adapter
 * and toggle the empty message. Edits and the floating button both go through the parent
 * ActivityListFlowFragment: edits launch the create/amend screen, and the button moves the pager
 * to the defaults page.
 */
package app.activitylist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import app.di.ComponentMarker;
import app.account.viewmodels.ActivityListViewModel;

import tended.tended.R;
import tended.tended.activities.CreateAmendActivity;
import tended.tended.pojos.activities.Activity;
import tended.tended.utils.ActivityAdapter;

@ComponentMarker
public class ActivityListFragment extends Fragment {

    /**
     * Package-private so ActivityListFragmentInjector can assign it; it must be set before
     * onCreate.
     */
    ViewModelProvider.Factory viewModelFactory;


    private ActivityListViewModel viewModel;

    private TextView emptyTextView;

    /**
     * This does not launch the create screen; it moves the parent pager to page 1, the default
     * activities list.
     */
    private void openCreateActivity() {
        ActivityListFlowFragment parentFragment = (ActivityListFlowFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.showPage(1, true);
        }
    }

    private void confirmDelete(final Activity activity) {
        // A detached fragment has no window to host the dialog, so nothing is shown.
        if (getActivity() == null) return;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.delete_activity);

        // If the check holds, the activity can't be deleted and only an 'Ok' button is shown.
        if (viewModel.isOwnedBy(activity)) {
            dialogBuilder.setMessage(R.string.delete_activity_active)
                    .setPositiveButton(R.string.ok, null);
        } else {
            dialogBuilder.setMessage(R.string.delete_activity_confirmation)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteActivity(activity);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);
        }
        dialogBuilder.create().show();
    }

    private void editActivity(Activity activity) {
        if (getContext() != null) {
            int activityId = activity.getId();
            Intent intent = new Intent(getContext(), CreateAmendActivity.class);
            // The id travels under the "activity_id" extra, and launching through the parent
            // routes the result to the parent's onActivityResult.
            intent.putExtra("activity_id", activityId);
            ((ActivityListFlowFragment) getParentFragment()).startCreateActivity(intent);
        }
    }

    private void deleteActivity(final Activity _activity) {
        viewModel.attendActivity(_activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_activity_list, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.activity_list);
        recyclerView.setHasFixedSize(true);

        // The first listener handles row taps by editing. The second handles the delete action,
        // which goes through confirmDelete before anything is removed.
        final ActivityAdapter<Activity> adapter = new ActivityAdapter<>(
                new ActivityAdapter.ActivityClickListener<Activity>() {
                    @Override
                    public void onActivityClick(Activity activity) {
                        editActivity(activity);
                    }
                },
                new ActivityAdapter.ActivityClickListener<Activity>() {
                    @Override
                    public void onActivityClick(Activity activity) {
                        confirmDelete(activity);
                    }
                });

        recyclerView.setAdapter(adapter);

        emptyTextView = view.findViewById(R.id.previousActivitiesEmptyTextView);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // The observer is bound to the view lifecycle, so it is dropped when the pager destroys
        // this page's view and registered again on the next onCreateView. Each emission replaces
        // the adapter's items and shows the empty message only for an empty list.
        viewModel.getActivities().observe(getViewLifecycleOwner(), new Observer<List<Activity>>() {
            @Override
            public void onChanged(List<Activity> activities) {
                adapter.setItems(activities);
                emptyTextView.setVisibility(activities.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        FloatingActionButton fab = view.findViewById(R.id.activityListFAB);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateActivity();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView in the fragment lifecycle, so viewModel exists when
        // the observer is registered.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ActivityListViewModel.class);
    }


}
