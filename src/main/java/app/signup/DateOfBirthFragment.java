package app.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.activity.sos.DateUtils;
import app.auth.RegistrationRequest;
import app.auth.UserProfile;
import app.callbacks.IntentProvider;
import app.callbacks.PositionProvider;
import app.di.ComponentMarker;

import tended.tended.R;

/**
 * Этот фрагмент позволяет пользователю вводить дату своего рождения с помощью экрана даты.
 * Затем дата форматируется и сохраняется.
 */
@ComponentMarker
public class DateOfBirthFragment
        extends BaseSignupFragment
        implements BaseSignupFragment.SaveHandler,
        DatePicker.OnDateChangedListener,
        PositionProvider,
        IntentProvider {

    private DatePicker datePicker;

    /**
     * Экран открыт для подтверждения даты рождения (аргумент «confirming_dob»).
     */
    private boolean confirmingDob = false;

    /**
     * Возвращается из {@link #getPosition()}; равно 17 после подтверждения даты.
     */
    private int confirmedAge = 0;

    /**
     * Возвращает самую раннюю допустимую дату рождения.
     *
     * @return Нижняя граница даты рождения.
     * @see Date
     */
    private Date getMinDate() {
        // The current time of day is kept. Because getSelectedDate uses midnight, a birth date on
        // the minimum day itself is not after this value and is rejected.
        Calendar calendar = Calendar.getInstance();
        calendar.set(1900, Calendar.FEBRUARY, 1);
        return calendar.getTime();
    }

    /**
     * Получает текущее выбранное значение {@link #datePicker}.
     *
     * @return Дата, выбранная в {@link #datePicker}.
     */
    private Date getSelectedDate() {
        // The time is set to midnight, but the milliseconds keep the value from the moment the
        // calendar was created.
        Calendar calendar = new GregorianCalendar();
        calendar.set(datePicker.getYear(),
                datePicker.getMonth(),
                datePicker.getDayOfMonth(),
                0,
                0,
                0);
        return calendar.getTime();
    }

    /**
     * Используется для повторной установки значения {@link #datePicker} после вызова из
     * {@link #onFlowShown()}.
     */
    private void restoreDatePicker() {
        if (flowListener == null) return;

        final Calendar calendar = DateUtils.getCalendarFromPicker(datePicker);
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                this);
        // onDateChanged is called directly so the Next button matches the shown date right away.
        onDateChanged(datePicker,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Проверяет, что дата рождения не позже, чем 16 лет назад, и позже минимальной даты.
     *
     * @param dateOfBirth - дата рождения пользователя.
     * @return <code>true</code>, если дата рождения допустима.
     * @see Date
     */
    private boolean isOldEnough(Date dateOfBirth) {
        //пользователь должен быть старше 16 лет
        Calendar date16YrsAgo = Calendar.getInstance();
        // The cutoff is the same day and time of day, 16 years earlier. Someone turning 16 today
        // passes, because their midnight is before the cutoff at the current time.
        date16YrsAgo.set(Calendar.YEAR, date16YrsAgo.get(Calendar.YEAR) - 16);

        // Both bounds are strict.
        return (dateOfBirth.before(date16YrsAgo.getTime())
                && dateOfBirth.after(getMinDate()));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_date_of_birth;
    }

    /**
     * Возвращает подзаголовок экрана.
     *
     * @return Идентификатор ресурса для строки приглашения ввода.
     */
    @Override
    public Integer getSubtitleResId() {
        return R.string.select_date_of_birth;
    }

    /**
     * Возвращает заголовок фрагмента.
     *
     * @return Идентификатор строки заголовка.
     */
    @Override
    public int getTitleResId() {
        return R.string.date_of_birth;
    }

    /**
     * Восстанавливает значение {@link #datePicker}, если нет модели представления.
     */
    @Override
    public void onFlowShown() {
        if (!hasViewModel()) {
            restoreDatePicker();
        }
    }

    @Override
    public int getPosition() {
        return confirmedAge;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            datePicker = view.findViewById(R.id.dateOfBirthDatePicker);
            // Future dates cannot be picked.
            datePicker.setMaxDate(new Date().getTime());
        }

        Bundle b = getArguments();
        if (b != null) {
            // A missing argument reads as false.
            confirmingDob = b.getBoolean("confirming_dob");
        }
        if (hasViewModel()) {
            getViewModel().getProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
                @Override
                public void onChanged(final UserProfile userProfile) {
                    setPendingValue(userProfile);

                    // After recreation onRestoreState supplies the date, so applying the profile
                    // here would overwrite it.
                    if (savedInstanceState == null) {
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(userProfile.getBirthday(getContext()));

                        datePicker.init(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH),
                                DateOfBirthFragment.this);
                        onDateChanged(datePicker,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                    }
                }
            });
        }

        return view;
    }

    /**
     * Сохраняет выбранную дату рождения в профиль пользователя.
     */
    @Override
    public LiveData<Boolean> saveAnswer(final Object data) {
        UserProfile userProfile = (UserProfile) data;
        userProfile.setBirthday(getSelectedDate(), getContext());
        return getViewModel().updateProfile(userProfile);
    }

    /**
     * Сохраняет дату рождения пользователя.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        if (datePicker != null) {
            savedState.putInt("year_key", datePicker.getYear());
            savedState.putInt("month_key", datePicker.getMonth());
            savedState.putInt("day_key", datePicker.getDayOfMonth());
        }
        // The flag is saved even when there is no picker, so confirmation mode survives
        // recreation.
        savedState.putBoolean("confirming_dob", confirmingDob);
        super.onSaveInstanceState(savedState);
    }

    /**
     * Восстанавливает дату рождения из Bundle.
     */
    @Override
    public void onViewStateRestored(Bundle savedState) {
        super.onViewStateRestored(savedState);
        if (savedState == null) return;

        // -1 marks a missing key. A month of 0 is valid (January), so -1 cannot be confused with a
        // real value. All three keys must be present to reset the picker.
        int year = savedState.getInt("year_key", -1);
        int month = savedState.getInt("month_key", -1);
        int day = savedState.getInt("day_key", -1);
        confirmingDob = savedState.getBoolean("confirming_dob", false);

        if (year != -1 && month != -1 && day != -1) {
            datePicker.init(year, month, day, this);
            onDateChanged(datePicker, year, month, day);
        }
    }

    /**
     * Проверяет дату рождения, введенную пользователем.
     *
     * @return <code>true</code> только если пользователь ввел действительную дату.
     */
    @Override
    public boolean isSelected() {
        // This value is also passed as the format argument of the error string.
        final int minimumAge = 16;

        // При подтверждении даты рождения шаг завершается сразу.
        if (isOldEnough(getSelectedDate())) {
            // In confirmation mode a valid date ends the step here, without the builder or the
            // view model. The 17 stored here is the value getIntent checks.
            if (confirmingDob) {
                confirmedAge = minimumAge + 1;
                return true;
            }
        } else {
            if (getContext() != null) {
                int res = (hasViewModel())
                        ? R.string.error_invalid_date_of_birth
                        : R.string.error_invalid_date_of_birth_signup;
                String error = getString(res, minimumAge);
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
            }

            return false; //пользователь не совершеннолетний
        }

        // When submitAnswer returns true, this returns false and leaves the builder unchanged.
        if (submitAnswer(this)) return false;
        if (flowListener != null && getContext() != null) {
            RegistrationRequest.Builder builder = (RegistrationRequest.Builder)
                    flowListener.getFlowData();
            Date date = getSelectedDate();
            // The date is stored as a formatted ISO date string through setBirthday.
            builder.setBirthday(DateUtils.formatIsoDate(date, getContext()));
        }
        return true;
    }

    /**
     * Возвращает {@link Intent} с выбранной датой рождения, если дата была подтверждена.
     *
     * @return {@link Intent} со значением Date of Birth или <code>null</code>.
     */
    @Override
    public Intent getIntent() {
        // This returns null unless isSelected accepted a date in confirmation mode.
        if (confirmingDob && confirmedAge == 17) {
            Intent intent = new Intent();
            intent.putExtra("user_dob_bundle", getSelectedDate());

            return intent;
        }

        return null;
    }

    /**
     * Метод отключает кнопку далее в случае если пользователь ввел неправильную дату.
     *
     * @param view датапикер
     * @param year год
     * @param month месяц
     * @param day день рождения
     * @see #isOldEnough(Date)
     */
    @Override
    public void onDateChanged(final DatePicker view,
                              final int year,
                              final int month,
                              final int day) {
        // Without a listener there is no Next button to update.
        if (flowListener == null) return;

        Calendar calendar = Calendar.getInstance();
        // This uses the same midnight as getSelectedDate. The milliseconds still come from the
        // current time.
        calendar.set(year, month, day, 0, 0, 0);
        Date selectedDate = calendar.getTime();
        flowListener.setNextEnabled(isOldEnough(selectedDate));
    }
}
