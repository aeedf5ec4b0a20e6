// Stand-in for the SUNMI woyou print service's AIDL interface (the device is not here): only the
// calls the app makes. Stub is the print service itself and keeps what it printed in `paper`;
// Proxy stands for a remote binder that no stand-in can reach, so every call on it throws.
//
// Printing semantics: printText appends to the current line; lineWrap(n) ends the current line
// (it goes to the paper, even if empty) and feeds n-1 blank lines; printBitmap first ends a
// non-empty current line, then puts the bitmap on the paper; commitPrint flushes text not yet
// ended by a line feed. setAlignment, setFontSize and resetPrinter change state only. A null
// text prints nothing.
package woyou;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import paper.Paper;

public interface WoyouPrinter extends IInterface {
    String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

    void setAlignment(int alignment, WoyouCallback callback) throws RemoteException;
    void printBitmap(Bitmap bitmap, WoyouCallback callback) throws RemoteException;
    void lineWrap(int lines, WoyouCallback callback) throws RemoteException;
    void setFontSize(float size, WoyouCallback callback) throws RemoteException;
    void printText(String text, WoyouCallback callback) throws RemoteException;
    void resetPrinter() throws RemoteException;
    void commitPrint() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one does not override onTransact, so calls that arrive
     * through the binder reach none of these methods; only direct Java calls print.
     */
    public static class Stub extends Binder implements WoyouPrinter {
        public final Paper paper = new Paper();
        public int alignment;
        public float fontSize;
        private final StringBuilder line = new StringBuilder();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public synchronized void setAlignment(int alignment, WoyouCallback callback) {
            this.alignment = alignment;
        }

        @Override
        public synchronized void printBitmap(Bitmap bitmap, WoyouCallback callback) {
            if (line.length() > 0) endLine();
            paper.add(bitmap);
        }

        @Override
        public synchronized void lineWrap(int lines, WoyouCallback callback) {
            for (int i = 0; i < lines; i++) endLine();
        }

        @Override
        public synchronized void setFontSize(float size, WoyouCallback callback) {
            fontSize = size;
        }

        @Override
        public synchronized void printText(String text, WoyouCallback callback) {
            if (text != null) line.append(text);
        }

        @Override
        public synchronized void resetPrinter() {
            alignment = 0;
            fontSize = 0;
        }

        @Override
        public synchronized void commitPrint() {
            if (line.length() > 0) endLine();
        }

        private void endLine() {
            paper.add(line.toString());
            line.setLength(0);
        }

        /** A remote woyou service; it cannot be reached from here, so every call throws. */
        public static class Proxy implements WoyouPrinter {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private static RemoteException unreachable() {
                return new RemoteException("woyou print service is remote; no stand-in can reach it");
            }

            /**
             * A generated AIDL proxy sends each call through remote.transact instead of throwing.
             */
            @Override public void setAlignment(int alignment, WoyouCallback callback) throws RemoteException { throw unreachable(); }
            @Override public void printBitmap(Bitmap bitmap, WoyouCallback callback) throws RemoteException { throw unreachable(); }
            @Override public void lineWrap(int lines, WoyouCallback callback) throws RemoteException { throw unreachable(); }
            @Override public void setFontSize(float size, WoyouCallback callback) throws RemoteException { throw unreachable(); }
            @Override public void printText(String text, WoyouCallback callback) throws RemoteException { throw unreachable(); }
            @Override public void resetPrinter() throws RemoteException { throw unreachable(); }
            @Override public void commitPrint() throws RemoteException { throw unreachable(); }
        }
    }
}
