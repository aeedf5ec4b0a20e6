/*
 * Dialog button handler that closes the dialog whichever button index i is clicked.
 */
package app.lotto.flow;

import android.content.DialogInterface;

import com.example.lotto.Lotto3Activity;

public class Lotto3DismissListener implements DialogInterface.OnClickListener {
    public Lotto3DismissListener(Lotto3Activity lotto3Activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
