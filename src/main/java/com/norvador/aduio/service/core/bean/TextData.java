/*
 * Text payload with a String entity; the one-argument constructor fixes the type to TEXT, the
 * two-argument one accepts any Data.DataType.
 */
package com.norvador.aduio.service.core.bean;

import com.taltabex.bean.Data;

public class TextData extends AbsData<String,Void>{

    public TextData(String entity) {
        super(Data.DataType.TEXT);
        this.entity = entity;
    }

    public TextData(Data.DataType type, String entity) {
        super(type);
        this.entity = entity;
    }
}
