// Stand-in for the thermal printer SDK's checked exception (the device is not here): declared by
// every thermal.PrinterService call, which the app catches.
package exceptions;

public class PrinterException extends Exception {
    private static final long serialVersionUID = 1L;

    public PrinterException(String message) {
        super(message);
    }

    public PrinterException(String message, Throwable cause) {
        super(message, cause);
    }
}
