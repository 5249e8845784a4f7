package app.signup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import app.auth.HealthProfile;
import app.auth.RegistrationRequest;
import app.di.ComponentMarker;

import tended.tended.R;

/**
 * Экран, на котором пользователь выбирает группу крови и вносит эту информацию в профиль.
 */
@ComponentMarker
public class BloodTypeFragment extends BaseSignupFragment
        implements BaseSignupFragment.SaveHandler,
        View.OnClickListener {

    /**
     * Filled by populateCards from the current view. onFlowHidden clears it, so the cards are
     * gathered again from whatever view exists next.
     */
    private List<CardView> bloodTypeCards = new ArrayList<>();
    /**
     * The card currently highlighted, or null. Its text is what gets saved.
     */
    private View selectedCardView;

    /**
     * Собирает карточек групп крови из макета и назначает им обработчик нажатий.
     */
    private void populateCards() {
        // Before the view exists nothing is added, so the list stays empty and later callers try
        // again.
        View view = getView();
        if (view == null) return;

        addCardRow((ViewGroup) view.findViewById(R.id.bloodTypeFirstRow));
        addCardRow((ViewGroup) view.findViewById(R.id.bloodTypeSecondRow));
        // The order is the first row's children, then the second row's, then the don't-know card.
        // selectBloodType stops at the first card whose text matches.
        bloodTypeCards.add((CardView) view.findViewById(R.id.bloodTypeDontKnowButton));
        for (CardView card : bloodTypeCards)
            card.setOnClickListener(this);
    }

    /**
     * The view must be a ViewGroup. Only its first child gets the edge drawable, and a null
     * drawable removes the highlight.
     */
    private void setCardSelected(final View view, final boolean selected) {
        Drawable background = null;
        if (selected) {
            background = getResources().getDrawable(R.drawable.card_edge);
        }
        ((ViewGroup) view).getChildAt(0).setBackground(background);
    }

    private void addCardRow(final ViewGroup gv) {
        for (int i = 0; i < gv.getChildCount(); ++i)
            bloodTypeCards.add((CardView) gv.getChildAt(i));
    }

    /**
     * Each card must contain a TextView tagged with the blood_type_text string, otherwise this
     * throws NullPointerException.
     */
    private String getBloodTypeText(final View cardButton) {
        String key = getResources().getString(R.string.blood_type_text);
        TextView view = cardButton.findViewWithTag(key);
        return view.getText().toString();
    }

    private void selectCard(final View v) {
        // Tapping the card that is already selected keeps its highlight and only re-enables Next.
        if (v != selectedCardView) {
            setCardSelected(v, true);

            if (selectedCardView != null)
                setCardSelected(selectedCardView, false);

            selectedCardView = v;
        }

        if (flowListener != null)
            flowListener.setNextEnabled(true);
    }

    /**
     * The stored code "U" maps to the don't-know card, whose text differs from it. Other types
     * must equal the card text exactly, and with no match the selection is left unchanged.
     */
    private void selectBloodType(final String type) {
        for (int i = 0; i < bloodTypeCards.size(); ++i) {
            String bloodTypeText = getBloodTypeText(bloodTypeCards.get(i));
            if (bloodTypeText.equals(type) ||
                    bloodTypeText.equals(getString(R.string.dont_know)) && type.equals("U")) {
                selectCard(bloodTypeCards.get(i));
                break;
            }
        }
    }

    /**
     * Сохраняет группу крови пользователя в объекте
     * {@link RegistrationRequest.Builder}.
     *
     * @param type Группа крови.
     * @see RegistrationRequest.Builder
     * @see RegistrationRequest
     */
    private void saveBloodType(final String type) {
        if (flowListener == null) return;

        RegistrationRequest.Builder rBuilder = (RegistrationRequest.Builder) flowListener.getFlowData();
        HealthProfile healthProfile;
        // An existing profile is reused, so health fields set by other steps survive.
        if (rBuilder.getHealthInfo() != null) {
            healthProfile = rBuilder.getHealthInfo();
        } else {
            healthProfile = new HealthProfile();
        }

        healthProfile.setBloodType(type);
        rBuilder.setHealthInfo(healthProfile);
    }

    /**
     * Возвращает идентификатор ресурса макета текущего фрагмента.
     *
     * @return Идентификатор текущего макета.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_blood_type;
    }

    /**
     * Returns the subtitle of the screen.
     *
     * @return identifier for the subtitle string.
     */
    @Override
    public Integer getSubtitleResId() {
        return R.string.choose_blood_type;
    }

    /**
     * Returns the title for the fragment.
     *
     * @return identifier for the fragment's title string.
     */
    @Override
    public int getTitleResId() {
        return R.string.blood_type;
    }

    /**
     * @return <code>true</code>
     */
    @Override
    public boolean isSkippable() {
        return true;
    }

    /**
     * Очищает список карточек.
     */
    @Override
    public void onFlowHidden() {
        bloodTypeCards.clear();
    }

    /**
     * Entry-point when flow returns to view. Selects the previously saved blood type
     * if no card is selected yet.
     *
     * @see RegistrationRequest.Builder#getHealthInfo()
     */
    @Override
    public void onFlowShown() {
        // Cards are gathered here as well, because onFlowHidden empties the list.
        if (bloodTypeCards.isEmpty()) populateCards();
        // With a view model, the selection comes from the profile observed in onCreateView
        // instead.
        if (hasViewModel()) {
            return;
        }

        // restore answer to previous if flow redirects here and already selected
        if (flowListener != null)
            if (flowListener.getFlowData() instanceof RegistrationRequest.Builder) {
                RegistrationRequest.Builder registrationRequestBuilder = (RegistrationRequest.Builder) flowListener.getFlowData();
                HealthProfile profile = registrationRequestBuilder.getHealthInfo();

                // The saved type is applied only when nothing is selected yet, so a choice made on
                // this screen is not overwritten.
                if (profile != null && profile.getBloodType() != null && selectedCardView == null)
                    selectBloodType(profile.getBloodType());

                if (flowListener != null)
                    flowListener.setNextEnabled(selectedCardView != null);
            }
    }

    /**
     * Reset all card selections and clear the saved blood type.
     */
    @Override
    public void onValidationReset() {
        // This removes the highlight from every card and sets the builder's blood type to null,
        // keeping the rest of the profile.
        selectedCardView = null;

        for (View v : bloodTypeCards)
            setCardSelected(v, false);

        // clear previous selection
        saveBloodType(null);
    }

    /**
     * Populates the cards at start of fragment creation.
     *
     * @param inflater views inflater for inflating the layout.
     * @param container parent view.
     * @param savedInstanceState bundle to restore from.
     * @return {@link View} to inflate from XML.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (bloodTypeCards.isEmpty()) populateCards();

        if (hasViewModel()) {
            getViewModel().getAccountInfo().observe(getViewLifecycleOwner(), new Observer<HealthProfile>() {
                @Override
                public void onChanged(final HealthProfile healthProfile) {
                    setPendingValue(healthProfile);

                    // After recreation the choice comes from onRestoreState, so applying the
                    // profile here would overwrite it.
                    if (savedInstanceState == null) {
                        String startBloodType = healthProfile.getBloodType();
                        // A missing type selects the don't-know card.
                        if (startBloodType == null) startBloodType = "U";
                        selectBloodType(startBloodType);
                    }

                    if (flowListener != null) {
                        flowListener.setNextEnabled(selectedCardView != null);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Сохраняет выбранную группу крови в профиль.
     */
    @Override
    public LiveData<Boolean> saveAnswer(Object data) {
        HealthProfile healthProfile = (HealthProfile) data;
        String type = getBloodTypeText(selectedCardView);
        // selectedCardView must be non-null here. The don't-know card is stored as "U", the same
        // mapping selectBloodType uses.
        healthProfile.setBloodType(type.equals(getResources().getString(R.string.dont_know)) ? "U" : type);
        return getViewModel().updateAccountInfo(healthProfile);
    }


    /**
     * Saves selected blood type.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // The card text is saved rather than the code, and selectBloodType matches it directly,
        // including the don't-know text.
        if (selectedCardView != null) savedState.putString("blood_type_key",
                getBloodTypeText(selectedCardView));

        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onViewStateRestored(Bundle savedState) {
        super.onViewStateRestored(savedState);

        if (savedState != null) {
            // The state can be restored before the cards are gathered, so they are gathered first.
            if (bloodTypeCards.isEmpty()) populateCards();
            String previousSelection = savedState.getString("blood_type_key");
            if (previousSelection != null) selectBloodType(previousSelection);

            if (flowListener != null) {
                flowListener.setNextEnabled(selectedCardView != null);
            }
        }
    }

    /**
     * Нажатие на кнопку «Далее». Сохранение выбранной группы крови и переход к следующему шагу
     * анкеты.
     *
     * @return <code>true</code> если пользователь успешно выбрал группу крови.
     */
    @Override
    public boolean isSelected() {
        // When submitAnswer returns true, this returns false without writing to the builder.
        if (submitAnswer(this)) return false;
        if (selectedCardView != null) {
            String type = getBloodTypeText(selectedCardView);
            saveBloodType(type.equals(getResources().getString(R.string.dont_know)) ? "U" : type);
            return true;
        }
        return false;
    }

    /**
     * Выделяет нажатую карточку группы крови.
     *
     * @param v нажатая карточка
     */
    @Override
    public void onClick(final View v) {
        selectCard(v);
    }
}
