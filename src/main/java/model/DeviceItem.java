/*
 * Holds a bonded Bluetooth device's name and address for DeviceAdapter.
 */
package model;

/**
 * A bonded Bluetooth device.
 */
public class DeviceItem {
    public String name;
    public String address;

    public DeviceItem(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
