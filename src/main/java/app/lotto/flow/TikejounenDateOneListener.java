/*
 * Writes the date picked in a date dialog into the activity's start-date button, formatted by the
 * activity's formatDate.
 */
package app.lotto.flow;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.example.lotto.TikejounenActivity;

public class TikejounenDateOneListener implements DatePickerDialog.OnDateSetListener {
    public final TikejounenActivity activity;

    public TikejounenDateOneListener(TikejounenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months are zero-based, so April arrives as 3 and is passed as 4.
        String date = this.activity.formatDate(day, month+1, year);
        this.activity.startDateButton.setText(date);
    }
}
