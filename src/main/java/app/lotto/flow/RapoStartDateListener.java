/*
 * Date listener for the report start date that shows the text from RapoActivity.formatDate on
 * startDateButton.
 */
package app.lotto.flow;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.example.lotto.RapoActivity;

public class RapoStartDateListener implements DatePickerDialog.OnDateSetListener {

    public final RapoActivity activity;

    public RapoStartDateListener(RapoActivity rapoActivity) {
        this.activity = rapoActivity;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear counts from zero, so March arrives as 2 and is passed on as 3.
        String start = activity.formatDate(dayOfMonth, monthOfYear + 1, year);
        activity.startDateButton.setText(start);
    }

}
