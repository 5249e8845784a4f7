/*
 * Lets the user enter or edit an emergency contact as one step of a flow, reading a starting
 * contact and a temporary-contact flag from the fragment arguments. The flag picks how the step
 * finishes. When it is set, isSelected only checks that name, country code and number are filled
 * and returns true, and getIntent packs the entered values with the starting contact's id into an
 * Intent. When it is clear, isSelected sends the contact through the ViewModel and goes back once
 * the response is OK. Empty fields and failed responses are shown as dialogs, and the contact and
 * flag survive recreation through the saved-state bundle.
 */
package app.flow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import app.account.viewmodels.ItemListViewModel;
import app.auth.ApiResponse;
import app.auth.EmergencyContact;
import app.callbacks.IntentProvider;
import app.di.ComponentMarker;

import tended.tended.R;

@ComponentMarker
public class CreateContactFragment extends FlowFragment implements IntentProvider {

    /**
     * Comes from the arguments or from saved state; getIntent reuses only its id, and a null
     * contact gives id -1 there.
     */
    private EmergencyContact contact;
    private EditText nameInput, relationshipInput, countryCodeInput, numberInput;
    private ItemListViewModel viewModel;
    /**
     * When true, the form yields a result Intent instead of creating the contact through the
     * ViewModel.
     */
    private boolean creatingTemporaryContact = false;

    /**
     * Set by ContactViewModelInjector. It must be set before onCreate runs, because onCreate builds
     * viewModel from it.
     */
    ViewModelProvider.Factory viewModelFactory;

    /**
     * Joins the two fields with no separator, so country code "+" and number "4412" give "+4412".
     */
    private String getFullPhoneNumber() {
        return countryCodeInput.getText().toString() + numberInput.getText().toString();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_create_contact;
    }

    @Override
    public Integer getSubtitleResId() {
        return R.string.create_contact_add_subtitle;
    }

    @Override
    public int getTitleResId() {
        return R.string.emergency_contacts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout named by getLayoutResId; views are looked up only
        // when it returns one.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root != null) {
            nameInput = root.findViewById(R.id.createContactName);
            relationshipInput = root.findViewById(R.id.createContactRelationship);
            countryCodeInput = root.findViewById(R.id.createContactCountryCode);
            numberInput = root.findViewById(R.id.createContactNumber);
            // The import button starts no import; it only shows the not-implemented error dialog.
            root.findViewById(R.id.createContactImportButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showErrorDialog(R.string.error_feature_not_implemented);
                    }
                }
            );
            Bundle bundle = getArguments();
            if (bundle != null) {
                // getBoolean returns false when the key is absent, so arguments without it mean
                // the contact is created through the ViewModel.
                creatingTemporaryContact = bundle.getBoolean("creating_temporary_contact");
                // The arguments use the same keys as the saved state in onSaveInstanceState and
                // onViewStateRestored.
                contact = bundle.getParcelable("contact_object");
                if (contact != null) {
                    nameInput.setText(contact.getName());
                    String number = contact.getPhoneNumber();
                    // A leading "+" is kept in the country code field; the digits after it cannot
                    // be split reliably without a numbering plan, so they stay together
                    if (number.substring(0, 1).equals("+")) {
                        // For "+4412345" the code field gets "+" and the number field "4412345";
                        // for "012345" the code field is cleared and the number field takes all of
                        // it.
                        countryCodeInput.setText(number.substring(0, 1));
                        numberInput.setText(number.substring(1));
                    } else {
                        countryCodeInput.setText(null);
                        numberInput.setText(number);
                    }
                }
            }
        }
        return root;
    }

    private void showFeatureUnavailable() {
        Toast.makeText(getContext(), R.string.feature_not_available, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for this request code are handled; any other code is ignored.
        int requestContacts = 3;
        if (requestCode == requestContacts) {
            // Importing contacts is not available yet, even once access is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showFeatureUnavailable();
            } else {
                // An empty grantResults array counts as a denial here.
                Toast.makeText(getActivity(), R.string.contacts_denied, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory builds the ItemListViewModel the first time; later calls for this fragment's
        // store return the existing one.
        viewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(ItemListViewModel.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The contact is written only when present, so onViewStateRestored reads back null
        // otherwise. The flag is always written.
        if (contact != null)
            outState.putParcelable("contact_object", contact);
        outState.putBoolean("creating_temporary_contact", creatingTemporaryContact);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // No bundle means there is nothing saved, so the values read from the arguments in
        // onCreateView stay.
        if (savedInstanceState == null)
            return;
        // Runs after onCreateView, so saved values replace those read from the arguments; the
        // input fields are not refilled here.
        contact = savedInstanceState.getParcelable("contact_object");
        creatingTemporaryContact = savedInstanceState.getBoolean("creating_temporary_contact");
    }

    private boolean isFormComplete() {
        // Relationship is not required. A prefilled number without a leading "+" leaves the code
        // field empty, so the form stays incomplete until a code is typed.
        return !(nameInput.getText().toString().isEmpty() ||
               countryCodeInput.getText().toString().isEmpty() ||
               numberInput.getText().toString().isEmpty());
    }

    private void showErrorForCode(String code) {
        int errorMessage;
        // Maps known response status codes to specific messages; any other status falls back to
        // the generic message.
        switch (code) {
            case "CONTACT_DUPLICATE":
                errorMessage = R.string.contact_number_duplicate;
                break;
            case "INVALID_PARAMS":
                errorMessage = R.string.contact_number_invalid;
                break;
            default:
                errorMessage = R.string.something_went_wrong;
        }
        showErrorDialog(errorMessage);
    }

    private void showErrorDialog(final int messageId) {
        // With getActivity() null no dialog is shown. The dialog is posted to the UI thread, so
        // callers on other threads can use it.
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());

                AlertDialog dialog =
                    mBuilder.setTitle(R.string.oops)
                        .setMessage(messageId)
                        .setPositiveButton(R.string.ok, null)
                        .create();

                dialog.show();
            }
        });
    }

    private void showGenericError() {
        showErrorDialog(R.string.something_went_wrong);
    }

    private void notifyFlowComplete() {
        // With no flow listener set, an OK response changes nothing on screen apart from closing
        // the progress dialog.
        if (flowListener != null) {
            flowListener.goBack();
        }
    }

    /**
     * Returns whether the flow may advance at once. A complete temporary contact gives true. For a
     * normal contact it starts the request and returns false, and the flow moves back later
     * through notifyFlowComplete when the status is OK.
     */
    @Override
    public boolean isSelected() {
        if (!isFormComplete()) {
            showErrorDialog(R.string.contact_empty_fields);
            return false;
        }
        final String name = nameInput.getText().toString();
        final String relationship = relationshipInput.getText().toString();
        final String phoneNumber = getFullPhoneNumber();

        if (creatingTemporaryContact) {
            return true;
        }

        // The progress dialog stays until the first response arrives and is dismissed whatever its
        // status.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.creating_contact));
        progressDialog.show();

        // loadItem returns LiveData; observing with this fragment as owner stops delivery once the
        // fragment's lifecycle is destroyed.
        final LiveData<ApiResponse> result = viewModel.loadItem(new EmergencyContact(name, phoneNumber));
        result.observe(this, new Observer<ApiResponse>() {
                    @Override
                    public void onChanged(ApiResponse apiResponse) {

                        // Only the first response is handled
                        result.removeObserver(this);
                        progressDialog.dismiss();
                        // NETWORK_ERROR gets the generic message, OK ends the step, and any other
                        // status is looked up in showErrorForCode.
                        switch (apiResponse.getStatus()) {
                            case "NETWORK_ERROR":
                                showGenericError();
                                return;
                            case "OK":
                                notifyFlowComplete();
                                break;
                            default:
                                showErrorForCode(apiResponse.getStatus());
                                return;
                        }
                    }
                });
        // False keeps the flow on this step until the observer reacts.
        return false;
    }

    @Override
    public Intent getIntent() {
        // For a normal contact the result Intent carries no extras.
        if (!creatingTemporaryContact) {
            return new Intent();
        }

        final String name = nameInput.getText().toString();
        final String relationship = relationshipInput.getText().toString();
        final String phoneNumber = getFullPhoneNumber();

        Bundle bundle = new Bundle();
        EmergencyContact intentContact = new EmergencyContact(name, phoneNumber);
        // Keeps the starting contact's id; with no starting contact the id is -1.
        intentContact.setId(contact != null ? contact.getId() : -1);
        // Stored under the same "contact_object" key that onCreateView reads from the arguments.
        bundle.putParcelable("contact_object", intentContact);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }
}
