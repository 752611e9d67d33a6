// Stand-in for the device-id SDK's listener (a device service; not rebuilt).
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
