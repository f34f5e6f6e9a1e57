/*
 * Plain stand-in for the EasyAR engine's camera (not served here; the device camera is not on this
 * machine): it opens and starts, and delivers no frames.
 */
package cn.easyar;

public class CameraDevice {
    private boolean opened;
    private boolean started;

    public boolean openWithIndex(int index) {
        opened = index >= 0;
        return opened;
    }

    public boolean start() {
        started = opened;
        return started;
    }

    public void stop() {
        started = false;
    }

    public void close() {
        stop();
        opened = false;
    }
}
