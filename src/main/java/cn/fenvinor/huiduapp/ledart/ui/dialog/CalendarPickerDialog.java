/*
 * A date-or-time picker shown as a full-width dialog. A caller first calls setDate or setTime,
 * optionally setMaxDate, registers a listener and shows the dialog; onViewCreated then wires the
 * month calendar and three wheel pickers and calls showMode to display one of two layouts.
 * Calendar and picker callbacks write into selectedCalendar, while initialCalendar keeps the
 * starting value. The confirm button hands the fields for the current mode to the matching
 * listener and dismisses. Both calendars, the maximum date and the mode pass through
 * onSaveInstanceState, so a recreated dialog shows the same state.
 */
package cn.fenvinor.huiduapp.ledart.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import cn.fenvinor.view.dateview.DateSelectListener;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import cn.fenvinor.view.dateview.MonthChangeListener;
import cn.fenvinor.view.dateview.PickerView;

import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CalendarPickerDialog extends DialogFragment implements PickerView.PickerSelectListener,
    MonthChangeListener, DateSelectListener {
  private DateSetListener dateSetListener;
  private TimeSetListener timeSetListener;
  private TextView textView;
  /**
   * Working value edited by the callbacks and read by dispatchResult. It is null until setDate or
   * setTime runs, and showMode and the callbacks dereference it without checks, so one of those
   * setters must be called before the view is created.
   */
  private Calendar selectedCalendar;
  /**
   * Kept apart from selectedCalendar so that paging back to its month in onMonthChanged restores
   * the original day.
   */
  private Calendar initialCalendar;

  private MaterialCalendarView calendarView;
  private FrameLayout dateLayout;
  private LinearLayout timeLayout;
  /**
   * Decides both the visible layout and which listener dispatchResult calls.
   */
  private PickerMode currentMode = PickerMode.DATE;
  private PickerView hourPicker;
  private PickerView minutePicker;
  private PickerView secondPicker;
  private ArrayList<String> hours;
  private ArrayList<String> minutes;
  private ArrayList<String> seconds;
  /**
   * Read only by showMode in date mode, so it must be set before the view is created to take
   * effect.
   */
  private Calendar maxCalendar;

  /**
   * Hour, minute and second are cleared so the stored moment is the start of the given day.
   * monthOfYear uses the zero-based Calendar.MONTH numbering, the same numbering dispatchResult
   * reports back.
   */
  public void setDate(int year, int monthOfYear, int dayOfMonth) {
    currentMode = PickerMode.DATE;
    selectedCalendar = Calendar.getInstance();
    initialCalendar = Calendar.getInstance();
    selectedCalendar.set(Calendar.YEAR, year);
    selectedCalendar.set(Calendar.MONTH, monthOfYear);
    selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    selectedCalendar.set(Calendar.HOUR_OF_DAY, 0);
    selectedCalendar.set(Calendar.MINUTE, 0);
    selectedCalendar.set(Calendar.SECOND, 0);
    // Copies the value instead of sharing the object, so later edits to selectedCalendar leave
    // initialCalendar intact.
    initialCalendar.setTime(selectedCalendar.getTime());
  }

  /**
   * Time mode reads only the hour, minute and second fields, so the zeroed date fields are never
   * reported.
   */
  public void setTime(int hour, int minute, int second) {
    currentMode = PickerMode.TIME;
    selectedCalendar = Calendar.getInstance();
    initialCalendar = Calendar.getInstance();
    selectedCalendar.set(Calendar.YEAR, 0);
    selectedCalendar.set(Calendar.MONTH, 0);
    selectedCalendar.set(Calendar.DAY_OF_MONTH, 0);
    selectedCalendar.set(Calendar.HOUR_OF_DAY, hour);
    selectedCalendar.set(Calendar.MINUTE, minute);
    selectedCalendar.set(Calendar.SECOND, second);
    initialCalendar.setTime(selectedCalendar.getTime());
  }

  public void setMaxDate(Calendar maxCalendar) {
    this.maxCalendar = maxCalendar;
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    if (getActivity() != null && isAdded()) {
      SystemBarHelper.integrationStatusBar(getActivity());
    }
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = getDialog().getWindow();
    if (null != window) {
      window.setBackgroundDrawable(new ColorDrawable(0));
      // Install the decor first so its floating layout does not replace the one set here.
      window.getDecorView();
      window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.WRAP_CONTENT);
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.windowAnimations = R.style.device_add_dialog_Animation;
      window.setAttributes(lp);
    }
    return inflater.inflate(R.layout.calendar_picker_fragment_dialog, container, false);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A recreated fragment is a new instance whose setters never ran, so the saved values are its
    // only source. The keys must match those written in onSaveInstanceState.
    if (savedInstanceState != null) {
      selectedCalendar = (Calendar) savedInstanceState.getSerializable("selectedCalendar");
      initialCalendar = (Calendar) savedInstanceState.getSerializable("initialCalendar");
      maxCalendar = (Calendar) savedInstanceState.getSerializable("maxCalendar");
      currentMode = (PickerMode) savedInstanceState.getSerializable("currentMode");
    }
    textView = view.findViewById(R.id.tv_text_min_date);
    dateLayout = view.findViewById(R.id.fl_date);
    timeLayout = view.findViewById(R.id.ll_time);
    calendarView = view.findViewById(R.id.material_calendar_view);
    hourPicker = view.findViewById(R.id.hour_pv);
    minutePicker = view.findViewById(R.id.minute_pv);
    secondPicker = view.findViewById(R.id.second_pv);

    view.findViewById(R.id.id_btn_cancel).setOnClickListener(v -> onCancelClick(v));
    view.findViewById(R.id.id_btn_confirm).setOnClickListener(v -> onConfirmClick(v));

    // The calendar listeners and the picker data must be in place before showMode selects values
    // in them.
    setupCalendar();

    setupPickers();

    showMode(currentMode);
  }

  @Override public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("selectedCalendar", selectedCalendar);
    outState.putSerializable("initialCalendar", initialCalendar);
    outState.putSerializable("maxCalendar", maxCalendar);
    outState.putSerializable("currentMode", currentMode);
  }

  private void onCancelClick(View view) {
    dismissDialog();
  }

  private void onConfirmClick(View view) {
    dispatchResult();
  }

  private void setupCalendar() {
    calendarView.setOnDateChangedListener(this);
    calendarView.setOnMonthChangedListener(this);
    String lang = LangHelper.getCurrentAppLanguage(getActivity());
    String[] weekdays;
    // The app language name is compared against the two Chinese display names. Any other language
    // gets the English weekday labels.
    if (lang.equals("简体中文") || lang.equals("繁體中文")) {
      weekdays = getResources().getStringArray(R.array.week_cn);
    } else {
      weekdays = getResources().getStringArray(R.array.week_en);
    }
    calendarView.setWeekDayLabels(weekdays);
  }

  private void setupPickers() {
    hours = new ArrayList<>();
    // Each entry's index equals its number, so showMode can select by passing the field value
    // directly: hour 13 selects index 13, which holds the string "13".
    for (int i = 0; i < 24; i++) {
      hours.add(formatTwoDigits(i));
    }
    minutes = new ArrayList<>();
    for (int i = 0; i < 60; i++) {
      minutes.add(formatTwoDigits(i));
    }
    seconds = new ArrayList<>();
    for (int i = 0; i < 60; i++) {
      seconds.add(formatTwoDigits(i));
    }
    hourPicker.setOnSelectListener(this);
    minutePicker.setOnSelectListener(this);
    secondPicker.setOnSelectListener(this);
    hourPicker.setData(hours);
    minutePicker.setData(minutes);
    secondPicker.setData(seconds);
  }

  private void dismissDialog() {
    dismiss();
  }

  /**
   * Only the listener for the current mode is called, and a missing listener just skips the
   * callback. The dialog is dismissed in either case.
   */
  private void dispatchResult() {
    if (currentMode == PickerMode.DATE) {
      if (dateSetListener != null) {
        dateSetListener.onDateSet(this, selectedCalendar.get(Calendar.YEAR),
            selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DAY_OF_MONTH));
      }
    } else {
      if (timeSetListener != null) {
        timeSetListener.onTimeSet(this, selectedCalendar.get(Calendar.HOUR_OF_DAY),
            selectedCalendar.get(Calendar.MINUTE), selectedCalendar.get(Calendar.SECOND));
      }
    }
    dismiss();
  }

  /**
   * Pads single digits with one zero: 7 gives "07", while 12 stays "12".
   */
  private String formatTwoDigits(int value) {
    if (value < 10) {
      return "0" + String.valueOf(value);
    }
    return String.valueOf(value);
  }

  private String formatDate(Calendar calendar) {
    String year = String.valueOf(calendar.get(Calendar.YEAR));
    // Calendar.MONTH is zero-based, so one is added. A MONTH of 0 and a day of 5 yield
    // "yyyy-01-05", with the year left unpadded.
    String month = String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1);
    String date = String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
    return year + "-" + month + "-" + date;
  }

  private void showMode(PickerMode mode) {
    if (mode == PickerMode.DATE) {
      dateLayout.setVisibility(View.VISIBLE);
      // INVISIBLE keeps each layout's space, so the dialog height does not change between modes.
      timeLayout.setVisibility(View.INVISIBLE);
      // The maximum date is applied before the initial date is selected and scrolled into view.
      if (maxCalendar != null) {
        // Dates after the maximum date cannot be selected
        calendarView.state().edit().setMaximumDate(maxCalendar).commit();
      }
      // The highlighted day and the label start from initialCalendar, which equals
      // selectedCalendar when the dialog is shown after setDate.
      calendarView.setDateSelected(initialCalendar.getTime(), true);
      calendarView.setCurrentDate(initialCalendar.getTime());
      textView.setText(formatDate(initialCalendar));
    } else {
      textView.setText(R.string.time_setting);
      dateLayout.setVisibility(View.INVISIBLE);
      timeLayout.setVisibility(View.VISIBLE);
      hourPicker.setSelected(selectedCalendar.get(Calendar.HOUR_OF_DAY));
      minutePicker.setSelected(selectedCalendar.get(Calendar.MINUTE));
      secondPicker.setSelected(selectedCalendar.get(Calendar.SECOND));
    }
    currentMode = mode;
  }

  public enum PickerMode {
    DATE, TIME
  }

  /**
   * Paging the calendar also moves the selection. Returning to initialCalendar's month, compared
   * by its YEAR and MONTH fields, restores that day; any other month selects its first day. This
   * keeps the highlighted day, selectedCalendar and the label in step.
   */
  @Override public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
    Log.d("CalendarPickerDialog", "onMonthChanged: " + date.toString());
    calendarView.clearSelection();
    if (date.getYear() == initialCalendar.get(Calendar.YEAR)
        && date.getMonth() == initialCalendar.get(Calendar.MONTH)) {
      selectedCalendar.setTime(initialCalendar.getTime());
    } else {
      selectedCalendar.set(Calendar.YEAR, date.getYear());
      selectedCalendar.set(Calendar.MONTH, date.getMonth());
      selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
    }
    calendarView.setDateSelected(selectedCalendar.getTime(), true);
    calendarView.setCurrentDate(selectedCalendar.getTime());
    textView.setText(formatDate(selectedCalendar));
  }

  /**
   * Year, month and day are copied whatever the selected flag is. The hour, minute and second
   * already in selectedCalendar are kept.
   */
  @Override
  public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date,
      boolean selected) {
    Log.d("CalendarPickerDialog", "onDateSelected: " + date.toString());
    selectedCalendar.set(Calendar.YEAR, date.getYear());
    selectedCalendar.set(Calendar.MONTH, date.getMonth());
    selectedCalendar.set(Calendar.DAY_OF_MONTH, date.getDay());
    textView.setText(formatDate(selectedCalendar));
    Log.d("CalendarPickerDialog", "onDateSelected: " + selectedCalendar.toString());
  }

  @Override public void onPickerSelect(PickerView pickerView, String itemValue) {
    Log.d("CalendarPickerDialog", "onSelect: " + itemValue);
    // Entries are the zero-padded strings from setupPickers, so "07" parses to 7. Text that fails
    // to parse leaves the value at 0.
    int value = 0;
    try {
      value = Integer.parseInt(itemValue);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    // Pickers are told apart by identity; any picker other than hour or minute is treated as the
    // seconds picker.
    if (pickerView == hourPicker) {
      selectedCalendar.set(Calendar.HOUR_OF_DAY, value);
    } else if (pickerView == minutePicker) {
      selectedCalendar.set(Calendar.MINUTE, value);
    } else {
      selectedCalendar.set(Calendar.SECOND, value);
    }
    Log.d("CalendarPickerDialog", "onSelect: " + selectedCalendar.toString());
  }

  public interface DateSetListener {
    void onDateSet(CalendarPickerDialog view, int year, int monthOfYear, int dayOfMonth);
  }

  public interface TimeSetListener {
    void onTimeSet(CalendarPickerDialog view, int hourOfDay, int minute, int second);
  }

  public void setDateSetListener(DateSetListener dateSetListener) {
    this.dateSetListener = dateSetListener;
  }

  public void setTimeSetListener(TimeSetListener timeSetListener) {
    this.timeSetListener = timeSetListener;
  }
}
