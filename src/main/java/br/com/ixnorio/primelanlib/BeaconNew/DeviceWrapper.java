/*
 * Holds one Device, read back through getDevice.
 */
package br.com.ixnorio.primelanlib.BeaconNew;

public class DeviceWrapper {

    Device device;

    public Device getDevice() {
        return device;
    }

}
