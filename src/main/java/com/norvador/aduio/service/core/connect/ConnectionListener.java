package com.norvador.aduio.service.core.connect;

/**
 * Tells listeners when the audio server connection opens or drops.
 */
public interface ConnectionListener {
    void onAudioServerConnected();

    void onAudioServerDisconnected(String msg);
}
