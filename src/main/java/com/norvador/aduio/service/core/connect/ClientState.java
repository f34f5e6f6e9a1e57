/*
 * Three states a client can be in: UnLogin, Login and End.
 */
package com.norvador.aduio.service.core.connect;

public enum ClientState {
    UnLogin,
    Login,
    End
}
