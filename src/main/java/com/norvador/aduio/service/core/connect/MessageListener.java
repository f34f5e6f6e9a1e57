/*
 * Receives each incoming Data message together with its Data.DataType, passed separately.
 */
package com.norvador.aduio.service.core.connect;

import com.taltabex.bean.Data;

public interface MessageListener {
    void onReceivedMessage(Data.DataType dataType, Data message);
}
