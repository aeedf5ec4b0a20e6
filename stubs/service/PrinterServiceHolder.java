// Stand-in for the GoCS device SDK's holder of the bound printer service (the device is not
// here): the SDK sets printerService when its service binds; here it stays null unless a test
// sets it (e.g. to a new aidl.IPrinterService.Stub()).
package service;

import aidl.IPrinterService;

public class PrinterServiceHolder {
    public static volatile IPrinterService printerService;
}
