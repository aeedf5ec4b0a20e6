/*
 * Writes the date picked in a date dialog into the activity's start-date button, formatted by the
 * activity's formatDate.
 */
package app.lotto.flow;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.example.lotto.TicketgenyenActivity;

public class TicketDateOneListener implements DatePickerDialog.OnDateSetListener {
    public final TicketgenyenActivity activity;

    public TicketDateOneListener(TicketgenyenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months are zero-based, so January arrives as 0 and is passed as 1.
        String date = this.activity.formatDate(day, month+1, year);
        this.activity.dateStartButton.setText(date);
    }
}
