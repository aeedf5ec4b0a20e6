/*
 * Dialog button listener that only closes the dialog; the App argument is ignored.
 */
package app.lotto.flow;

import android.content.DialogInterface;

import com.example.lotto.App;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(App app) {

    }

    @Override
    public void onClick(final DialogInterface d, int which) {
        d.dismiss();
    }
}
