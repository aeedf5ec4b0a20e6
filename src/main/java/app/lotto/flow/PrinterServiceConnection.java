/*
 * Binding callbacks for the receipt printer service. On connection the binder becomes a
 * PosPrinter, which is stored on app.posPrinter, and then PrinterApi.printEndLine is called. Any
 * exception in that path is logged and swallowed. Disconnection and a null binding are only
 * logged, and app.posPrinter keeps its last value.
 */
package app.lotto.flow;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.example.lotto.App;

import posprinter.PosPrinter;
import printer.PrinterApi;

public class PrinterServiceConnection implements ServiceConnection {

    public final App app;

    public PrinterServiceConnection(App app) {
        this.app = app;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            PosPrinter posPrinter;
            // A null binder sets app.posPrinter to null.
            if (service == null) {
                posPrinter = null;
            } else {
                // A local binder is used directly, a remote one goes through the proxy.
                IInterface local = service.queryLocalInterface("recieptservice.com.recieptservice.PrinterInterface");
                posPrinter = local != null && local instanceof PosPrinter ? (PosPrinter) local : new PosPrinter.Stub.Proxy(service);
            }
            app.posPrinter = posPrinter;
            // Runs only after app.posPrinter has been set.
            PrinterApi.printEndLine();
        } catch (Exception e) {
            // The logging is guarded again, so an exception raised while logging the first one
            // does not leave this handler.
            try {
                Log.d("SR_PRINTER", e.getMessage());
                e.printStackTrace();
            } catch (Exception ex) {
                Log.d("SR_PRINTER", ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("SR_PRINTER", "Printer disconnected");
    }

    @Override
    public void onNullBinding(ComponentName name) {
        Log.d("SR_PRINTER", "Printer binder null");
    }
}
