// Stand-in for the SUNMI woyou print service's callback AIDL interface (the device is not here):
// the app only creates empty callbacks (new WoyouCallback.Stub() {}) and passes them along; this
// stand-in's printer never calls them back.
package woyou;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface WoyouCallback extends IInterface {
    String DESCRIPTOR = "woyou.WoyouCallback";

    public static abstract class Stub extends Binder implements WoyouCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
