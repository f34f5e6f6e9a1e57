/*
 * Base for payloads: pairs a fixed Data.DataType with an entity that subclasses assign, plus an
 * optional Callback typed by Back.
 */
package com.norvador.aduio.service.core.bean;

import com.taltabex.bean.Data;
import com.norvador.aduio.service.core.connect.Callback;

public abstract class AbsData<DataEntity,Back> {

    private Callback<Back> callback;

    public Callback<Back> getCallback() {
        return callback;
    }

    public void setCallback(Callback<Back> callback) {
        this.callback = callback;
    }

    private final Data.DataType dataType;

    /**
     * Null until a subclass constructor assigns it; no setter exists.
     */
    protected DataEntity entity;

    public AbsData(Data.DataType type) {
        this.dataType = type;
    }

    public Data.DataType getDataType() {
        return dataType;
    }

    public DataEntity getEntity() {
        return entity;
    }
}
