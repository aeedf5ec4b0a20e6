/*
 * Dialog button handler that closes the dialog whichever button index i is clicked.
 */
package app.lotto.flow;

import android.content.DialogInterface;

import com.example.lotto.Lotto5Activity;

public class Lotto5DismissListener implements DialogInterface.OnClickListener {
    public Lotto5DismissListener(Lotto5Activity lotto5Activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
