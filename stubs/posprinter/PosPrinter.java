// Stand-in for the receipt print service's AIDL interface ("recieptservice", the device is not
// here): only the calls the app makes. Stub is the print service itself and keeps what it
// printed in `paper`; Proxy stands for a remote binder that no stand-in can reach, so every call
// on it throws.
//
// Printing semantics: printText appends to the current line, and each '\n' in it ends the line
// (the line goes to the paper, even if empty); lineFeed(n) feeds n times, the first feed ending
// the current line (so with nothing pending it adds n blank lines); printBitmap first ends a
// non-empty current line, then adds the bitmap. Text never ended by a feed stays unprinted.
// setAlignment changes state only. A null text prints nothing.
package posprinter;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import paper.Paper;

public interface PosPrinter extends IInterface {
    String DESCRIPTOR = "recieptservice.com.recieptservice.PrinterInterface";

    void setAlignment(int alignment) throws RemoteException;
    void printBitmap(Bitmap bitmap) throws RemoteException;
    void lineFeed(int lines) throws RemoteException;
    void printText(String text) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one is concrete and has no asInterface or onTransact.
     * Only direct calls reach these methods, not binder transactions.
     */
    public static class Stub extends Binder implements PosPrinter {
        public final Paper paper = new Paper();
        public int alignment;
        private final StringBuilder line = new StringBuilder();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public synchronized void setAlignment(int alignment) {
            this.alignment = alignment;
        }

        @Override
        public synchronized void printBitmap(Bitmap bitmap) {
            if (line.length() > 0) endLine();
            paper.add(bitmap);
        }

        @Override
        public synchronized void lineFeed(int lines) {
            for (int i = 0; i < lines; i++) endLine();
        }

        @Override
        public synchronized void printText(String text) {
            if (text == null) return;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\n') endLine(); else line.append(c);
            }
        }

        private void endLine() {
            paper.add(line.toString());
            line.setLength(0);
        }

        /** A remote receipt service; it cannot be reached from here, so every call throws. */
        public static class Proxy implements PosPrinter {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private static RemoteException unreachable() {
                return new RemoteException("receipt print service is remote; no stand-in can reach it");
            }

            @Override public void setAlignment(int alignment) throws RemoteException { throw unreachable(); }
            @Override public void printBitmap(Bitmap bitmap) throws RemoteException { throw unreachable(); }
            @Override public void lineFeed(int lines) throws RemoteException { throw unreachable(); }
            @Override public void printText(String text) throws RemoteException { throw unreachable(); }
        }
    }
}
