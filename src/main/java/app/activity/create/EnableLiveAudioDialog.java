/*
 * Dialog warning about live audio. It offers "review settings" as the positive button, "continue
 * anyway" as the negative button and a "don't show again" checkbox. The host activity gets the
 * choice through EnableLiveAudioListener. Checking the box disables the review button, so the
 * opt-out can only be sent together with continuing.
 */
package app.activity.create;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import tended.tended.R;

public class EnableLiveAudioDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public interface EnableLiveAudioListener {
        void onReviewSettings();
        void onContinueAnyway(boolean dontShowAgain);
    }

    private EnableLiveAudioListener liveAudioListener;
    private AppCompatCheckBox dontShowAgainCheckbox;
    private Button positiveButton;
    /**
     * Null-checked because the checkbox can change before onStart has fetched the button.
     */
    private void setPositiveEnabled(boolean b) {
        if (positiveButton != null) {
            positiveButton.setEnabled(b);
        }
    }

    /**
     * The host must implement EnableLiveAudioListener; otherwise attaching throws a
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            liveAudioListener = (EnableLiveAudioListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement EnableLiveAudioDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent, because setView attaches the view to the AlertDialog.
        View v = requireActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_enable_live_audio, null);
        builder.setView(v)
                .setTitle(R.string.live_audio)
                .setMessage(R.string.live_audio_warning_message)
                .setPositiveButton(R.string.review_settings, this)
                .setNegativeButton(R.string.continue_anyway, this);
        dontShowAgainCheckbox = v.findViewById(R.id.dontShowAgainCheckbox);
        dontShowAgainCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setPositiveEnabled(!b);
            }
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d instanceof AlertDialog) {
            // Fetched here, after super.onStart has shown the dialog, because getButton returns
            // null before the AlertDialog is shown.
            positiveButton = ((AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                // Only the negative path passes the checkbox state; the positive path ignores it.
                liveAudioListener.onContinueAnyway(dontShowAgainCheckbox.isChecked());
                break;
            case DialogInterface.BUTTON_POSITIVE:
                liveAudioListener.onReviewSettings();
                break;
        }
    }
}
