// Stand-in for the iPOS print service's callback AIDL interface (the device is not here): the app
// only creates empty callbacks (new IposCallback.Stub() {}) and passes them along; this
// stand-in's printer never calls them back.
package ipos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IposCallback extends IInterface {
    String DESCRIPTOR = "ipos.IposCallback";

    public static abstract class Stub extends Binder implements IposCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
