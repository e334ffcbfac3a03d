// Stand-in for the MSA device-identifier SDK (com.bun.miitmdid, not served). It answers at once
// on the calling thread; this device has no OAID provider, so the supplier is not supported.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {
    public static void InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        IdSupplier supplier = new IdSupplier() {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String getOAID() {
                return "";
            }
        };
        listener.OnSupport(supplier.isSupported(), supplier);
    }
}
