/*
 * Parses an EditText's text as an int; empty or non-numeric text throws NumberFormatException.
 */
package app.lotto.flow;

import android.widget.EditText;

public final class InputUtils {
    public static int parseIntText(EditText input){
        return Integer.parseInt(String.valueOf(input.getText()));
    }
}
