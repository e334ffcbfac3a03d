// Stand-in for the MSA device-identifier SDK (com.bun.supplier, not served): the ids it answers.
package com.bun.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
