/*
 * Writes the date picked in a date dialog into the activity's start-date button, formatted by the
 * activity's formatDate.
 */
package app.lotto.flow;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.example.lotto.KayResponActivity;

public class KayResponDateOneListener implements DatePickerDialog.OnDateSetListener {
    public final KayResponActivity activity;

    public KayResponDateOneListener(KayResponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months run 0 to 11, so March arrives as 2 and is passed as 3.
        String date = this.activity.formatDate(day, month+1, year);
        this.activity.startDateButton.setText(date);
    }
}
