// Stand-in for the MSA device-id SDK's id holder: the one device id stands for all three ids.
package com.bun.miitmdid.core;

public class IdSupplier {
    private String id;

    IdSupplier(String id) {
        this.id = id;
    }

    public String getOaid() { return id; }

    public String getAaid() { return id; }

    public String getVaid() { return id; }

    public void shutDown() { id = null; }
}
