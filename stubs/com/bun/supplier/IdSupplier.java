// Stand-in for the device-id SDK's id holder (a device service; not rebuilt).
package com.bun.supplier;

public interface IdSupplier {

    boolean isSupported();

    String getAAID();

    String getOAID();

    String getVAID();
}
