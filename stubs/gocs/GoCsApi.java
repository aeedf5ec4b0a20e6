// Stand-in for the GoCS device SDK's entry point (the device is not here): the SDK sets service
// when the device's print service binds; here it stays null (so the app prints nothing and logs)
// unless a test sets it (e.g. to a new gocsaidl.GoCsPrinterService.Stub()).
package gocs;

import gocsaidl.GoCsPrinterService;

public class GoCsApi {
    public static volatile GoCsPrinterService service;
}
