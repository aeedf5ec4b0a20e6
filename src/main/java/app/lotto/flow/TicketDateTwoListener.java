/*
 * Writes the date picked in a date dialog into the activity's end-date button, formatted by the
 * activity's formatDate.
 */
package app.lotto.flow;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.example.lotto.TicketgenyenActivity;

public class TicketDateTwoListener implements DatePickerDialog.OnDateSetListener {
    public final TicketgenyenActivity activity;

    public TicketDateTwoListener(TicketgenyenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months run 0 to 11; adding 1 passes June's 5 as 6.
        String date = this.activity.formatDate(day, month+1, year);
        this.activity.dateEndButton.setText(date);
    }
}
