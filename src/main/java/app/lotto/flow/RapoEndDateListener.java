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
    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
        // i is the year, i1 the zero-based month, and i2 the day; the month is shifted to
        // one-based.
        String end = activity.formatDate(i2, i1 + 1, i);
        activity.endDateButton.setText(end);
    }

}
