package command;

/**
 * ESC/POS commands for the Bluetooth printer.
 */
public class PrinterCommands {
    /**
     * Sent before a raster image: ESC a 1 centers it, as the other printers center the logo.
     */
    public static final byte[] imagePrefix = {27, 97, 1};
}
