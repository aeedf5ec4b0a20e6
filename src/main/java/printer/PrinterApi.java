/*
 * Static wrappers that forward print requests to the printer service stored in
 * PrinterServiceHolder. Each method reads the shared reference, returns false if it is null or the
 * remote call throws RemoteException, and otherwise returns the service's own boolean result. The
 * class keeps no state of its own.
 */
package printer;

import aidl.IPrinterService;
import android.os.RemoteException;
import android.util.Log;
import service.PrinterServiceHolder;

public class PrinterApi {
    private static final String TAG = "AndroidGoCSApi";

    public static boolean printText(String text) {
        try {
            // Reading the holder's field on every call picks up whichever service is set at that
            // moment, so callers need no setup order beyond the holder being filled.
            IPrinterService sv = PrinterServiceHolder.printerService;
            if (sv == null) {
                Log.e(TAG, "service printer is KO");
                return false;
            }
            Log.e(TAG, "print text");
            return sv.printText(text);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }


    public static boolean printEndLine() {
        try {
            IPrinterService sv = PrinterServiceHolder.printerService;
            if (sv == null) {
                Log.e(TAG, "service printer is KO");
                return false;
            }
            Log.e(TAG, "print end line");
            return sv.printEndLine();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every argument is passed to the service unchanged, so its ranges and meanings are whatever
     * the service enforces.
     */
    public static boolean printTextWithParams(String text, int fontSize, int align, int maxFont, int maxWidth, boolean skipTrim, boolean removeNullChars) {
        try {
            IPrinterService sv = PrinterServiceHolder.printerService;
            if (sv == null) {
                Log.e(TAG, "service printer is KO");
                return false;
            }
            Log.e(TAG, "print text full param");
            return sv.printTextWithParams(text, fontSize, align, maxFont, maxWidth, skipTrim, removeNullChars);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
}
