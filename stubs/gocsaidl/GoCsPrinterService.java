// Stand-in for the GoCS device's bitmap print service AIDL interface (the device is not here):
// only printBitmap, which the app calls. Stub is the print service itself and keeps every bitmap
// it printed in `paper`, in order; a test puts it in gocs.GoCsApi.service.
package gocsaidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import paper.Paper;

public interface GoCsPrinterService extends IInterface {
    String DESCRIPTOR = "gocsaidl.GoCsPrinterService";

    void printBitmap(Bitmap bitmap) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one is concrete and has no onTransact, so binder
     * transactions never reach printBitmap.
     */
    public static class Stub extends Binder implements GoCsPrinterService {
        public final Paper paper = new Paper();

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

    }
}
