/*
 * Holds a client's type and id, both fixed at construction, with a raw Callback that stays null
 * until setCallback is called.
 */
package com.norvador.aduio.service.core.bean;

import com.norvador.aduio.service.core.connect.Callback;
import com.norvador.aduio.service.core.connect.ClientType;

public class Login {
    private final ClientType clientType;
    private final int clientId;
    /**
     * Untyped, so any Callback fits and onSuccess receives an Object.
     */
    private Callback callback;

    public Login( ClientType clientType, int clientId) {
        this.clientType = clientType;
        this.clientId = clientId;
    }

    public ClientType getClientType() {
        return clientType;
    }

    public int getClientId() {
        return clientId;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
