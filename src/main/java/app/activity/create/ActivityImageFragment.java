/*
 * Image-choice step of the activity-creation flow. A ViewModel's LiveData supplies the images,
 * which a RecyclerView shows through a ChoiceAdapter; tapping one records its id and icon Uri
 * here. The chosen id can come from a tap, from saved instance state or from the flow data, and
 * the list can arrive before or after it. For that reason each of these paths calls
 * updateSelectedImageScroll, which highlights and scrolls only once both are present. isSelected
 * copies the choice into the shared ActivityData.
 */
package app.activity.create;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.account.viewmodels.ActivityFlowViewModel;
import app.auth.ProductSummary;
import app.di.ComponentMarker;
import app.flow.FlowFragment;

import tended.tended.R;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.ActivityData;
import tended.tended.utils.ChoiceAdapter;

@ComponentMarker
public class ActivityImageFragment extends FlowFragment {

    /**
     * Set from outside through ImageFragmentInjector. onCreate passes it to ViewModelProviders, so
     * it must be injected before onCreate runs.
     */
    ViewModelProvider.Factory viewModelFactory;

    private ActivityFlowViewModel imageViewModel;
    private RecyclerView imageList;
    private ChoiceAdapter imageAdapter;
    private TextView missingImagesText;
    private Uri selectedImageUri;
    /**
     * Id of the chosen image, matched against ProductSummary ids; it is not a list position.
     */
    private Integer selectedImageIndex;
    /**
     * Starts empty, so the lookup returns -1 before the first list arrives.
     */
    private List<ProductSummary> images = new ArrayList<>();

    /**
     * Position of the chosen image id in the shown list, or -1 when it is not (yet) listed.
     */
    private int selectedImagePosition() {
        // The null check in the loop condition makes a missing id return -1 at once. For ids 3, 7
        // and 9 and a chosen id of 7, the result is 1.
        for (int i = 0; selectedImageIndex != null && i < images.size(); i++) {
            if (selectedImageIndex.equals(images.get(i).getId())) return i;
        }
        return -1;
    }

    /**
     * Does nothing until an image index exists and its image is listed.
     */
    private void updateSelectedImageScroll() {
        int position = selectedImagePosition();
        if (position != -1) {
            imageAdapter.setSelectedPosition(position);
            imageList.scrollToPosition(position);
        }
    }

    private void showImages(List<ProductSummary> p) {
        images = p;
        imageAdapter.setItems(p);
        missingImagesText.setVisibility(p.isEmpty() ? View.VISIBLE : View.GONE);
        updateSelectedImageScroll();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_create_activity_image;
    }

    @Override
    public int getTitleResId() {
        return R.string.activity_image;
    }

    @Override
    public void onFlowShown() {
        if (getView() == null || flowListener == null) {
            return;
        }
        Activity data = ((ActivityData)flowListener.getFlowData()).buildActivity(Activity.class);
        // Takes the stored choice only while nothing is chosen here, so a tap or a restored state
        // is not overwritten.
        if (data.getMobileImageId() != null && selectedImageUri == null) {
            selectedImageUri = data.getUri();
            selectedImageIndex = data.getMobileImageId();
            updateSelectedImageScroll();
        }

        // The header is given the activity with its icon cleared.
        data.setIcon((Uri) null);
        flowListener.setHeader(data);
        flowListener.setNextEnabled(selectedImageUri != null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null || getContext() == null) {
            return root;
        }

        missingImagesText = root.findViewById(R.id.images_missing_text);

        imageList = root.findViewById(R.id.imageList);
        imageList.setHasFixedSize(true);
        imageAdapter = new ChoiceAdapter(new ChoiceAdapter.SelectionListener() {
            @Override
            public void onSelected(ProductSummary product) {
                selectedImageIndex = product.getId();
                selectedImageUri = product.getIconUri();
                flowListener.setNextEnabled(true);
            }
        }, R.layout.cardview_activity_image_with_text, R.drawable.activity_cardview_outline);
        imageList.setAdapter(imageAdapter);
        // Turns off change animations on the item animator, so items redrawn after a selection
        // change skip that animation. The cast expects a SimpleItemAnimator, which the default
        // animator is.
        if (imageList.getItemAnimator() != null) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) imageList.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        imageList.setLayoutManager(layoutManager);
        // Observing with the view lifecycle owner stops updates once the view is destroyed.
        // LiveData hands its current list to the new observer.
        imageViewModel.getActivities().observe(getViewLifecycleOwner(), new Observer<List<ProductSummary>>() {
            @Override
            public void onChanged(List<ProductSummary> products) {
                showImages(products);
            }
        });

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageViewModel = ViewModelProviders.of(this, viewModelFactory).get(ActivityFlowViewModel.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (selectedImageUri != null) {
            // The Integer id is stored as a Serializable. Only non-null values are saved, so a
            // restore reads null for any value that was missing.
            outState.putParcelable("selected_image_key", selectedImageUri);
        }
        if(selectedImageIndex != null) {
            outState.putSerializable("selected_image_index_key", selectedImageIndex);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // Runs after onCreateView, so the adapter already exists. If the list has not arrived yet,
        // the position is -1 and the scroll waits for showImages.
        selectedImageUri = savedInstanceState.getParcelable("selected_image_key");
        selectedImageIndex = (Integer) savedInstanceState.getSerializable("selected_image_index_key");
        updateSelectedImageScroll();
    }

    @Override
    public boolean isSelected() {
        View root = getView();
        if (root == null) {
            return false;
        }
        // Returns false when there is no chosen id or no listener. Otherwise it writes the id and
        // the icon Uri to the flow data.
        boolean error = selectedImageIndex == null;
        if (!error && flowListener != null) {
            ActivityData data = (ActivityData) flowListener.getFlowData();
            data.setMobileImageId(selectedImageIndex);
            data.setIcon(selectedImageUri);
        } else {
            error = true;
        }

        return !error;
    }

}
