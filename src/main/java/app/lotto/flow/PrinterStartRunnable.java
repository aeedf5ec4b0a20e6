/*
 * Runs app.printer.init(0); a PrinterException is only printed, so whoever runs this gets no sign
 * of failure.
 */
package app.lotto.flow;

import com.example.lotto.App;

import exceptions.PrinterException;

public class PrinterStartRunnable implements Runnable {

    public final App app;

    public PrinterStartRunnable(App app) {

        this.app = app;
    }

    @Override
    public void run() {
        try {
            app.printer.init(0);
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }
}
