package com.lansalix.recognition.tasks;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.dalsaza.project.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone with AudioRecord into a 16 kHz, 16-bit mono WAV file under
 * FileUtil.LOCAL_SPEECH_PATH. Every start() begins a new file, so earlier recordings stay
 * playable; getSaveFile() gives the file of the latest recording, which is uploaded for scoring.
 */
public class JSRecognizerTask {

    private static final String TAG = "JSRecognizerTask";
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * True from start() until stop(); callers toggle on it.
     */
    public volatile boolean isRecording = false;

    private File saveFile;
    private Thread recordThread;

    public JSRecognizerTask() {
    }

    public File getSaveFile() {
        return saveFile;
    }

    /**
     * Starts a recording into a new file. Does nothing while a recording is running.
     */
    public synchronized void start() {
        if (isRecording) {
            return;
        }
        File dir = new File(FileUtil.LOCAL_SPEECH_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File file = new File(dir, System.currentTimeMillis() + FileUtil.Record + ".wav");
        saveFile = file;
        isRecording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(file);
            }
        }, TAG);
        recordThread.start();
    }

    /**
     * Stops the recording and waits until the file is complete, so that it can be uploaded or
     * played right after this call.
     */
    public synchronized void stop() {
        isRecording = false;
        Thread t = recordThread;
        recordThread = null;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record(File file) {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        int bufferSize = Math.max(minSize, SAMPLE_RATE / 5 * 2);
        AudioRecord recorder = null;
        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            writeWavHeader(out, 0);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL,
                    ENCODING, bufferSize);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "AudioRecord could not be initialized");
                return;
            }
            recorder.startRecording();
            byte[] buffer = new byte[bufferSize];
            int dataLength = 0;
            while (isRecording) {
                int read = recorder.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.write(buffer, 0, read);
                    dataLength += read;
                } else if (read < 0) {
                    Log.e(TAG, "AudioRecord.read failed: " + read);
                    break;
                }
            }
            out.seek(0);
            writeWavHeader(out, dataLength);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            // No microphone, or the RECORD_AUDIO permission is not granted.
            e.printStackTrace();
        } finally {
            isRecording = false;
            if (recorder != null) {
                try {
                    if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        recorder.stop();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                recorder.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 44-byte RIFF/WAVE header for 16-bit mono PCM, little-endian.
     */
    private static void writeWavHeader(RandomAccessFile out, int dataLength) throws IOException {
        int channels = 1;
        int bitsPerSample = 16;
        int byteRate = SAMPLE_RATE * channels * bitsPerSample / 8;
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + dataLength));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) channels));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(byteRate));
        out.writeShort(Short.reverseBytes((short) (channels * bitsPerSample / 8)));
        out.writeShort(Short.reverseBytes((short) bitsPerSample));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataLength));
    }
}
