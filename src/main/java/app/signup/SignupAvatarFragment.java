/*
 * A skippable signup step that lets the user crop a square image, rewrites it as a 400x400 JPEG
 * and shows it as the avatar. avatarUri holds the state shared by the methods. It is set from a
 * crop result, from the view model's profile on a fresh start, or from the saved bundle after
 * recreation, and onValidationReset clears it; Next is enabled only while it is non-null.
 * openCropper starts the cropper with this fragment as the result target, so the result comes back
 * through onActivityResult. isSelected then hands the URI on through submitAnswer or sets it on
 * the flow's RegistrationRequest.Builder.
 */
package app.signup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.FileOutputStream;
import java.io.IOException;

import app.auth.RegistrationRequest;
import app.auth.UserProfile;
import app.di.ComponentMarker;
import tended.tended.R;

@ComponentMarker
public class SignupAvatarFragment
    extends BaseSignupFragment
    implements View.OnClickListener, BaseSignupFragment.SaveHandler
{

    /**
     * Bundle key under which onSaveInstanceState saves avatarUri and onViewStateRestored reads it
     * back.
     */
    private static final String KEY_URI = "avatar_uri";
    /**
     * Checked in onActivityResult as a suffix of the lower-cased cropped file path.
     */
    private static final String[] allowedExtensions = {"jpg", "jpeg", "png", "gif"};

    private ImageView avatarPlaceholder;
    private ImageView plusIcon;

    /**
     * Null means no avatar has been chosen; every call to setNextEnabled follows this field.
     */
    private Uri avatarUri = null;

    /**
     * Does nothing while getContext() is null.
     */
    private void openCropper() {
        if (getContext() != null) {
            CropImage.ActivityBuilder cropBuilder = CropImage.activity();
            // A 1:1 crop lets the later scale to 400x400 keep the picture's proportions.
            cropBuilder.setAspectRatio(1, 1);
            cropBuilder.setOutputCompressQuality(100);
            // Passing this fragment makes the crop result arrive in this fragment's
            // onActivityResult.
            cropBuilder.start(getContext(), this);
        }
    }

    /**
     * Skips everything when getView() or getActivity() is null. Readiness follows the avatarUri
     * field, not the imgUri argument.
     */
    private void showAvatar(Uri imgUri) throws IOException {

        if (getView() != null && getActivity() != null) {
            ImageView avatarView = getView().findViewById(R.id.avatarImageView);
            // Loads the full image through the content resolver. Its IOException reaches callers,
            // and they turn it into an error toast.
            Bitmap imgBmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imgUri);
            avatarView.setImageBitmap(imgBmp);
            avatarPlaceholder.setVisibility(View.GONE);

            if (flowListener != null) {
                flowListener.setNextEnabled(avatarUri != null);
            }
        }
    }

    // Margins follow the screen density; the card is made round where the platform supports it
    private void layoutThumbnail(final CardView avatarHolder) {
        // Posting defers the work until the holder has been laid out, so getWidth() returns a
        // measured width instead of 0.
        avatarHolder.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                // The margins are fixed fractions of an inch. At 400 dpi this gives 400 * 0.1 = 40
                // px on the sides and 400 * 0.175 = 70 px on top and bottom.
                int thumbMargin = (int) Math.round(dm.xdpi * 0.1);
                int thumbVerticalMargin = (int) Math.round(dm.ydpi * 0.175);

                ViewGroup.MarginLayoutParams alp = (ViewGroup.MarginLayoutParams) avatarHolder.getLayoutParams();
                alp.setMargins(thumbMargin, thumbVerticalMargin, thumbMargin, thumbVerticalMargin);
                avatarHolder.requestLayout();

                // The placeholder is inset by 22.5% of the card width on every side; a width of
                // 400 px gives 90 px.
                int placeholderMargin = (int) Math.round(avatarHolder.getWidth() * 0.225);
                ViewGroup.MarginLayoutParams plp = (ViewGroup.MarginLayoutParams) avatarPlaceholder.getLayoutParams();
                plp.setMargins(placeholderMargin, placeholderMargin, placeholderMargin, placeholderMargin);
                avatarPlaceholder.requestLayout();

                plusIcon.bringToFront();
                plusIcon.requestLayout();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The radius is half of the width left after both side margins, so the card is
                    // drawn as a circle. For example, width 400 and margin 40 give (400 - 80) / 2
                    // = 160.
                    avatarHolder.setRadius(Math.round(((float)avatarHolder.getWidth() - (2*thumbMargin)) / 2));
                } else {
                    avatarHolder.setCardElevation(0);
                }
            }
        });
    }

    // Overwrites the cropped file with a 400x400 JPEG
    private boolean saveScaledBitmap(Bitmap originalBmp, Uri croppedUri) {

        // The output is always square and replaces the cropped file in place. Any exception makes
        // this return false, which the caller reports as a general image error.
        int side = 400;
        Bitmap scaledBmp = Bitmap.createScaledBitmap(originalBmp, side, side, true);
        try(FileOutputStream out = new FileOutputStream(croppedUri.getPath()))
        {
            scaledBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void showError(int msgId) {
        if (getContext() != null) {
            Toast.makeText(getContext(), msgId, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_signup_avatar;
    }

    @Override
    public Integer getSubtitleResId() {
        return R.string.signup_avatar_subtitle;
    }

    @Override
    public int getTitleResId() {
        return R.string.signupAvatarTitle;
    }

    @Override
    public boolean isSkippable() {
        return true;
    }

    /**
     * Reapplies Next's enabled state each time the step is shown, in case avatarUri changed while
     * it was hidden.
     */
    @Override
    public void onFlowShown() {
        if (flowListener != null) {
            flowListener.setNextEnabled(avatarUri != null);
        }
    }

    /**
     * Clears the avatar in every place it lives: the field, the shown image, and the picture URI
     * on the registration request builder. The placeholder is shown again.
     */
    @Override
    public void onValidationReset() {

        avatarUri = null;
        avatarPlaceholder.setVisibility(View.VISIBLE);

        if (getView() != null) {
            ImageView avatarView = getView().findViewById(R.id.avatarImageView);
            avatarView.setImageDrawable(null);
        }

        if (flowListener == null) {
            return;
        }
        RegistrationRequest.Builder requestBuilder = (RegistrationRequest.Builder) flowListener.getFlowData();
        requestBuilder.setPictureUri((Uri) null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // The base class inflates the view from getLayoutResId. The null check guards the case
        // where it returns no view.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView != null) {
            avatarPlaceholder = rootView.findViewById(R.id.avatarImagePlaceholderView);
            plusIcon = rootView.findViewById(R.id.plusIcon);
            CardView avatarHolder = rootView.findViewById(R.id.signupImageThumbnail);
            avatarHolder.setOnClickListener(this);
            layoutThumbnail(avatarHolder);
        }

        // With a view model, every profile change goes to setPendingValue and may preload
        // avatarUri.
        if (hasViewModel()) {
            getViewModel().getProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
                @Override
                public void onChanged(UserProfile userProfile) {
                    setPendingValue(userProfile);

                    // The profile's URI is loaded only on a fresh start; after recreation
                    // onViewStateRestored restores avatarUri from the bundle instead.
                    if (savedInstanceState == null && userProfile.getAvatarUri() != null) {
                        avatarUri = Uri.parse(userProfile.getAvatarUri());
                        try {
                            showAvatar(avatarUri);
                        } catch (IOException e) {
                            showError(R.string.error_avatar_cant_display);
                        }
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * The answer argument is ignored; the current avatarUri is uploaded through the view model,
     * and the returned LiveData reports the outcome.
     */
    @Override
    public LiveData<Boolean> saveAnswer(Object answer) {
        return getViewModel().uploadAvatar(avatarUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the cropper's request code is handled; a cancelled crop or
        // any other request is ignored without a message.
        if (requestCode != CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            return;
        }

        Uri croppedUri = CropImage.getActivityResult(data).getUri();
        // Without a file path, the crop result can be neither decoded nor rewritten.
        if (croppedUri.getPath() == null) {
            showError(R.string.image_general_error);
            return;
        }

        // The loop does not stop at a match; allowed only needs to become true once.
        boolean allowed = false;
        for (String ext : allowedExtensions) {
            if (croppedUri.getPath().toLowerCase().endsWith(ext)) {
                allowed = true;
            }
        }

        if (!allowed) {
            showError(R.string.image_not_allowed);
            return;
        }

        try {
            // When decoding fails, decodeFile sets outWidth and outHeight to -1, and that is
            // checked here instead of the returned bitmap.
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap originalBmp = BitmapFactory.decodeFile(croppedUri.getPath(), decodeOptions);
            if (decodeOptions.outWidth == -1 || decodeOptions.outHeight == -1) {
                showError(R.string.image_general_error);
                return;
            }

            if (!saveScaledBitmap(originalBmp, croppedUri)) {
                showError(R.string.image_general_error);
                return;
            }

            // avatarUri changes only after the scaled file has been written, so any earlier
            // failure keeps the previous avatar.
            avatarUri = croppedUri;
            showAvatar(avatarUri);

        } catch (IOException e) {
            showError(R.string.image_general_error);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The key is written only when an avatar is chosen. A missing key reads back as null, and
        // onViewStateRestored then returns early.
        if (avatarUri != null) {
            // The key is stored only when an avatar has been chosen, so a missing key reads back
            // as null on restore.
            outState.putParcelable(KEY_URI, avatarUri);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState == null) {
            return;
        }

        Parcelable avatarUriState = savedInstanceState.getParcelable(KEY_URI);
        if (avatarUriState == null) {
            return;
        }

        avatarUri = (Uri) avatarUriState;
        try {
            showAvatar(avatarUri);
        } catch (IOException e) {
            showError(R.string.image_general_error);
        }
    }

    @Override
    public boolean isSelected() {
        // With a view model and no avatar chosen, the step counts as done without saving anything.
        // Otherwise, when submitAnswer returns false and both an avatar and a flow listener exist,
        // the URI is put on the builder and the step counts as done. Every other case returns
        // false.
        if (hasViewModel() && avatarUri == null) {
            return true;
        }

        if (!submitAnswer(this) && avatarUri != null && flowListener != null) {
            RegistrationRequest.Builder requestBuilder = (RegistrationRequest.Builder) flowListener.getFlowData();
            requestBuilder.setPictureUri(avatarUri);
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // The thumbnail card is the only view registered with this listener, and tapping it opens
        // the cropper.
        switch (v.getId()) {
            case R.id.signupImageThumbnail:
                openCropper();
                break;
        }
    }
}
