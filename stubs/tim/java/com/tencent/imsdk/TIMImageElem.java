/*
 * Plain stand-in for the Tencent IM SDK (its runtime is a native library talking to Tencent's cloud):
 * called members only. The cloud is kept in memory in this process (TIMManager's Cloud).
 */
package com.tencent.imsdk;

/** An image element; JS sends it as {type: "Image", path}. */
public class TIMImageElem extends TIMElem {
    private String path;

    public String getPath() {
        return path;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }
}
