// Stand-in for the GoCS device's bitmap print service AIDL interface (the device is not here):
// only printBitmap, which the app calls. Stub is the print service itself and keeps every bitmap
// it printed in `paper`, in order; a test puts it in gocs.GoCsApi.service.
package gocsaidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface GoCsPrinterService extends IInterface {
    String DESCRIPTOR = "gocsaidl.GoCsPrinterService";

    void printBitmap(Bitmap bitmap) throws RemoteException;

    public static class Stub extends Binder implements GoCsPrinterService {
        /** What reached the paper, in order: the Bitmaps (this service prints no text). */
        public final List<Object> paper = Collections.synchronizedList(new ArrayList<>());

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public synchronized void printBitmap(Bitmap bitmap) {
            paper.add(bitmap);
        }

        /** The printed text lines joined with '\n': always "" here, since only bitmaps print. */
        public synchronized String text() {
            List<String> lines = new ArrayList<>();
            synchronized (paper) {
                for (Object o : paper) if (o instanceof String) lines.add((String) o);
            }
            return String.join("\n", lines);
        }
    }
}
