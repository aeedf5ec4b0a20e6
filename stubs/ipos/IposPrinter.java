// Stand-in for the iPOS (alps) print service's AIDL interface (the device is not here): only the
// calls the app makes. Stub is the print service itself and keeps what it printed in `paper`;
// Proxy stands for a remote binder that no stand-in can reach, so every call on it throws.
//
// Printing semantics: printText appends to the current line and feedLines(n) ends the current
// line (even if empty) and adds n-1 blank lines, like woyou's lineWrap; printBitmap first ends a
// non-empty current line, then adds the bitmap. All of this goes into a buffer: nothing reaches
// the paper until performPrint, which moves the buffer (and a non-empty unfinished line) to the
// paper. performPrint's feed is in dots, not lines, and is ignored. setAlignment and setFontSize
// change state only; printBitmap's alignment and size arguments are ignored. A null text prints
// nothing.
package ipos;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import paper.Paper;

public interface IposPrinter extends IInterface {
    String DESCRIPTOR = "com.iposprinter.iposprinterservice.IPosPrinterService";

    void setAlignment(int alignment, IposCallback callback) throws RemoteException;
    void printBitmap(int alignment, int size, Bitmap bitmap, IposCallback callback) throws RemoteException;
    void feedLines(int lines, IposCallback callback) throws RemoteException;
    void setFontSize(int size, IposCallback callback) throws RemoteException;
    void printText(String text, IposCallback callback) throws RemoteException;
    void performPrint(int feedDots, IposCallback callback) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one is concrete and has no asInterface or onTransact.
     * Only direct Java calls reach these methods; binder transactions sent to it are not
     * dispatched to them.
     */
    public static class Stub extends Binder implements IposPrinter {
        public final Paper paper = new Paper();
        public int alignment;
        public int fontSize;
        private final List<Object> buffer = new ArrayList<>();
        private final StringBuilder line = new StringBuilder();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public synchronized void setAlignment(int alignment, IposCallback callback) {
            this.alignment = alignment;
        }

        @Override
        public synchronized void printBitmap(int alignment, int size, Bitmap bitmap, IposCallback callback) {
            if (line.length() > 0) endLine();
            buffer.add(bitmap);
        }

        @Override
        public synchronized void feedLines(int lines, IposCallback callback) {
            for (int i = 0; i < lines; i++) endLine();
        }

        @Override
        public synchronized void setFontSize(int size, IposCallback callback) {
            fontSize = size;
        }

        @Override
        public synchronized void printText(String text, IposCallback callback) {
            if (text != null) line.append(text);
        }

        @Override
        public synchronized void performPrint(int feedDots, IposCallback callback) {
            if (line.length() > 0) endLine();
            paper.addAll(buffer);
            buffer.clear();
        }

        private void endLine() {
            buffer.add(line.toString());
            line.setLength(0);
        }

        /** A remote iPOS service; it cannot be reached from here, so every call throws. */
        public static class Proxy implements IposPrinter {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private static RemoteException unreachable() {
                return new RemoteException("iPOS print service is remote; no stand-in can reach it");
            }

            @Override public void setAlignment(int alignment, IposCallback callback) throws RemoteException { throw unreachable(); }
            @Override public void printBitmap(int alignment, int size, Bitmap bitmap, IposCallback callback) throws RemoteException { throw unreachable(); }
            @Override public void feedLines(int lines, IposCallback callback) throws RemoteException { throw unreachable(); }
            @Override public void setFontSize(int size, IposCallback callback) throws RemoteException { throw unreachable(); }
            @Override public void printText(String text, IposCallback callback) throws RemoteException { throw unreachable(); }
            @Override public void performPrint(int feedDots, IposCallback callback) throws RemoteException { throw unreachable(); }
        }
    }
}
