/*
 * Reads the WAV chunk list to find the sample format and the start and length of the sample data,
 * then streams that data to an AudioTrack on this thread in buffer-sized pieces. The playing flag
 * is shared with the caller: startReplay sets it and starts the thread, the loop checks it before
 * each piece, and the thread clears it when done. The finally block releases the track and the
 * file and sends message 0 on every path, including errors and the early return when no data chunk
 * is found.
 */
package com.lansalix.recognition.tasks;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Plays a WAV recording made by JSRecognizerTask through AudioTrack. While it plays, the handler
 * gets message 3 with the progress percentage (0-100) as a string in obj; at the end, or when
 * playing is set to false, it gets message 0.
 */
public class JSAudioPlayThread extends Thread {

    private final String path;
    private final Handler handler;

    /**
     * Play signal: setting it to false stops the replay.
     */
    public volatile boolean playing = false;

    public JSAudioPlayThread(String path, Handler handler) {
        this.path = path;
        this.handler = handler;
    }

    /**
     * A Thread can be started only once, so each replay needs a new instance; a second call throws
     * IllegalThreadStateException.
     */
    public void startReplay() {
        playing = true;
        start();
    }

    @Override
    public void run() {
        AudioTrack track = null;
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(path, "r");
            // RIFF header, then chunks: "fmt " gives the format, "data" holds the samples.
            byte[] riff = new byte[12];
            in.readFully(riff);
            // These defaults apply when no fmt chunk comes before the data chunk.
            int channels = 1;
            int sampleRate = 16000;
            int bits = 16;
            long dataLength = -1;
            // Each chunk needs 8 bytes for its id and size; a file that ends before any data chunk
            // leaves dataLength at -1.
            while (in.getFilePointer() + 8 <= in.length()) {
                byte[] id = new byte[4];
                in.readFully(id);
                // WAV sizes are little-endian while RandomAccessFile reads big-endian, hence the
                // byte swap; the mask keeps a size with its top bit set positive as a long.
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                String chunk = new String(id, "US-ASCII");
                if ("fmt ".equals(chunk)) {
                    // Skips the format tag; the reads that follow take channel count, sample rate,
                    // byte rate (skipped), block align (skipped) and bits per sample, 16 bytes in
                    // all.
                    in.readShort();
                    channels = Short.reverseBytes(in.readShort());
                    sampleRate = Integer.reverseBytes(in.readInt());
                    in.readInt();
                    in.readShort();
                    bits = Short.reverseBytes(in.readShort());
                    // Skips any fmt bytes beyond those 16 plus the pad byte that keeps chunks at
                    // even offsets; example: a size of 18 moves on 2 more bytes.
                    in.seek(in.getFilePointer() + size - 16 + (size & 1));
                } else if ("data".equals(chunk)) {
                    // Capped at the bytes left in the file, so a truncated recording plays what it
                    // holds.
                    dataLength = Math.min(size, in.length() - in.getFilePointer());
                    break;
                } else {
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
            if (dataLength < 0) {
                return;
            }
            // Any channel count other than 2 plays as mono, and any bit depth other than 8 as
            // 16-bit.
            int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO
                    : AudioFormat.CHANNEL_OUT_MONO;
            int encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT
                    : AudioFormat.ENCODING_PCM_16BIT;
            // At least 4096 bytes; the read buffer below uses the same size.
            int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelConfig,
                    encoding), 4096);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                    encoding, bufferSize, AudioTrack.MODE_STREAM);
            track.play();
            byte[] buffer = new byte[bufferSize];
            long played = 0;
            int lastPercent = -1;
            while (playing && played < dataLength) {
                // Never reads past the end of the data chunk, so any chunks after it are not
                // played.
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, dataLength - played));
                if (read <= 0) {
                    break;
                }
                track.write(buffer, 0, read);
                played += read;
                // Example: 32000 of 64000 bytes gives 50; a message goes out only when the whole
                // percentage changes, so at most 101 are sent.
                int percent = dataLength == 0 ? 100 : (int) (played * 100 / dataLength);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    Message msg = handler.obtainMessage(3);
                    msg.obj = String.valueOf(percent);
                    handler.sendMessage(msg);
                }
            }
            if (!playing) {
                // Cancelled: drop what is still buffered. Otherwise stop() plays the tail out.
                track.pause();
                track.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (track != null) {
                try {
                    // stop() throws when the track never initialized; catching that lets release
                    // still run.
                    track.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                track.release();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Cleared here so the caller sees the replay as over even when it ended on its own or
            // failed.
            playing = false;
            handler.sendEmptyMessage(0);
        }
    }
}
