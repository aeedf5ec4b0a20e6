// Stand-in for the GoCS device SDK's printer AIDL interface (the device is not here): only the
// calls printer.PrinterApi makes. Stub is the print service itself and keeps what it printed in
// `paper`; a test puts it in service.PrinterServiceHolder.printerService.
//
// Printing semantics: printText and printTextWithParams each print their text as whole lines:
// the text is split on '\n' (so a trailing '\n' gives one more, blank, line) and every piece
// goes to the paper. printEndLine adds a blank line. The formatting parameters are ignored. A
// null text prints nothing. Every call returns true.
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Collections;

import paper.Paper;

public interface IPrinterService extends IInterface {
    String DESCRIPTOR = "aidl.IPrinterService";

    boolean printText(String text) throws RemoteException;
    boolean printEndLine() throws RemoteException;
    boolean printTextWithParams(String text, int fontSize, int align, int maxFont, int maxWidth,
            boolean skipTrim, boolean removeNullChars) throws RemoteException;

    /**
     * Unlike the abstract Stub that AIDL generates, this one is concrete and has no asInterface or
     * onTransact.
     */
    public static class Stub extends Binder implements IPrinterService {
        public final Paper paper = new Paper();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public synchronized boolean printText(String text) {
            if (text != null) Collections.addAll(paper, text.split("\n", -1));
            return true;
        }

        @Override
        public synchronized boolean printEndLine() {
            paper.add("");
            return true;
        }

        @Override
        public synchronized boolean printTextWithParams(String text, int fontSize, int align, int maxFont,
                int maxWidth, boolean skipTrim, boolean removeNullChars) {
            return printText(text);
        }

    }
}
