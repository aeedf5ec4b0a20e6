/*
 * Writes the date picked in a date dialog into the activity's end-date button, formatted by the
 * activity's formatDate.
 */
package app.lotto.flow;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.example.lotto.KayResponActivity;

public class KayResponDateTwoListener implements DatePickerDialog.OnDateSetListener {
    public final KayResponActivity activity;

    public KayResponDateTwoListener(KayResponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months are zero-based; adding 1 turns December's 11 into 12.
        String date = this.activity.formatDate(day, month+1, year);
        this.activity.endDateButton.setText(date);
    }
}
