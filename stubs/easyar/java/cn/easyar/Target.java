/*
 * Plain stand-in for the EasyAR engine (not served here): a recognisable target.
 */
package cn.easyar;

public class Target {
    private final String name;
    private final String uid;
    private final String meta;

    protected Target(String name, String uid, String meta) {
        this.name = name;
        this.uid = uid;
        this.meta = meta;
    }

    public String name() {
        return name;
    }

    public String uid() {
        return uid;
    }

    public String meta() {
        return meta;
    }
}
