// Stand-in for the MSA device-identifier SDK (com.bun.supplier, not served): its answer callback.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
