/*
 * Client kinds, each tied to an integer code; get scans values() and returns the match or null,
 * e.g. get(2) is TST, get(3) is null.
 */
package com.norvador.aduio.service.core.connect;

public enum  ClientType {
    NARRATOR(1),
    TST(2);

    public int VALUE;

    ClientType(int v) {
        this.VALUE = v;
    }

    public static ClientType get(int value) {
        for (ClientType clientType : values()) {
            if (clientType.VALUE == value) {
                return clientType;
            }
        }
        return null;
    }
}
