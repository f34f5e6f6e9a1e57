/*
 * A single process-wide instance owns at most one microphone and one speaker; open and close are
 * synchronized, and calling either a second time does nothing. micOpen starts a thread that keeps
 * reading while audioRecord still points at its own recorder. micClose clears that field first so
 * the loop ends, waits for the thread, then stops and releases the recorder. The speaker has no
 * thread of its own: speakerSendData writes to the streaming track on the caller's thread.
 */
package com.norvador.aduio.service.core.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.Arrays;

/**
 * The voice guide's audio: the microphone (AudioRecord) hands its frames to the observer, and the
 * speaker (AudioTrack) plays the frames it is sent. 8 kHz mono 16-bit PCM, in frames of 640 bytes
 * (40 ms), small enough for one redundant slot of the packets.
 */
public class AudioStreamOp {
    private static final String TAG = "AudioStreamOp";
    private static final int SAMPLE_RATE = 8000;
    /**
     * 640 bytes hold 320 samples of 2 bytes each, and 320 / 8000 Hz gives 40 ms.
     */
    private static final int FRAME_BYTES = 640;

    private static final AudioStreamOp INSTANCE = new AudioStreamOp();

    /**
     * Receives each recorded frame, on the recording thread.
     */
    public interface MicDataObserver {
        void onMicData(byte[] data);
    }

    /**
     * Volatile so the recording thread sees a new observer without taking the lock; it reads the
     * field once per frame.
     */
    private volatile MicDataObserver micDataObserver;
    /**
     * Volatile because the recording thread polls it without the lock; setting it to null or to
     * another recorder ends the loop.
     */
    private volatile AudioRecord audioRecord;
    private Thread recordThread;
    private AudioTrack audioTrack;

    private AudioStreamOp() {
    }

    public static AudioStreamOp getInstance() {
        return INSTANCE;
    }

    public void setMicDataObserver(MicDataObserver observer) {
        this.micDataObserver = observer;
    }

    public synchronized void micOpen() {
        if (audioRecord != null) return;
        // The buffer is at least four frames (2560 bytes), which also covers getMinBufferSize
        // returning a negative error code.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), FRAME_BYTES * 4);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // A recorder that failed to initialize is released, and the mic stays closed, so
        // isRecording stays false.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "micOpen: the microphone cannot be opened");
            record.release();
            return;
        }
        audioRecord = record;
        record.startRecording();
        recordThread = new Thread(() -> {
            byte[] frame = new byte[FRAME_BYTES];
            // The loop compares against its own recorder rather than checking for null, so a
            // thread from an earlier open stops even after a new recorder takes its place.
            while (audioRecord == record) {
                int read = record.read(frame, 0, frame.length);
                MicDataObserver observer = micDataObserver;
                // frame is reused by the next read, so each observer gets its own copy, trimmed to
                // the bytes actually read; reads of 0 or an error code are skipped.
                if (read > 0 && observer != null) observer.onMicData(Arrays.copyOf(frame, read));
            }
        }, "mic");
        recordThread.start();
    }

    public synchronized void micClose() {
        AudioRecord record = audioRecord;
        if (record == null) return;
        // The field is cleared before join so the loop sees the change and exits after its current
        // read.
        audioRecord = null;
        try {
            // Waits at most one second; the recorder is stopped and released whether or not the
            // thread has ended.
            recordThread.join(1000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        record.stop();
        record.release();
    }

    public boolean isRecording() {
        return audioRecord != null;
    }

    public synchronized void speakerOpen() {
        if (audioTrack != null) return;
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), FRAME_BYTES * 4);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        // Playback starts now, and data written later streams out in order.
        audioTrack.play();
    }

    public synchronized void speakerClose() {
        if (audioTrack == null) return;
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
    }

    /**
     * Plays the first length bytes of data; nothing while the speaker is closed.
     */
    public synchronized void speakerSendData(byte[] data, int length) {
        // Synchronized with speakerClose, so a write never reaches a track that has already been
        // released.
        if (audioTrack == null || length <= 0) return;
        audioTrack.write(data, 0, length);
    }
}
