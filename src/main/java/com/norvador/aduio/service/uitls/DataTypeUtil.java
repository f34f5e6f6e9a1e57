/*
 * Finds a Data.DataType by its getValue() code through a linear scan; no match returns null, and
 * on duplicate values the first declared wins.
 */
package com.norvador.aduio.service.uitls;

import com.taltabex.bean.Data;

public class DataTypeUtil {

    public static Data.DataType getDataType(int value) {
        for (Data.DataType dataType : Data.DataType.values()) {
            if (dataType.getValue() == value) {
                return dataType;
            }
        }
        return null;
    }
}
