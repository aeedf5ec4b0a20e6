/*
 * Date listener for the report end date: formats the picked day, month and year with
 * RapoActivity.formatDate and shows the text on endDateButton.
 */
package app.lotto.flow;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.example.lotto.RapoActivity;

public class RapoEndDateListener implements DatePickerDialog.OnDateSetListener {

    public final RapoActivity activity;

    public RapoEndDateListener(RapoActivity rapoActivity) {
        this.activity = rapoActivity;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The picker's month is zero-based, so one is added.
        String end = activity.formatDate(day, month + 1, year);
        // Only the button text changes here.
        activity.endDateButton.setText(end);
    }

}
