/*
 * Captures 16-bit mono microphone audio at 44100 Hz and encodes it to AAC LC at 64 kbit/s with
 * MediaCodec on one background thread. Each encoded frame is written behind a 7-byte ADTS header,
 * so the file plays without a container. startRecord sets up AudioRecord, the encoder and the
 * output stream, then hands them to record(). record() reads, reports samples, and calls encode
 * and drain until the recording flag is cleared. stopRecordAudio clears that volatile flag and
 * joins the thread; startPlay and stopPlayAudio manage one MediaPlayer over the same file.
 */
package com.mirabex.media.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.axhive.logging.LogFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into an AAC file (ADTS frames) and plays it back. The sound is encoded
 * while it is recorded, so the AAC file is the only one written: the wave path goes unused.
 * Samples go to the listener on the recording thread as they come.
 */
public class AudioRecorderHelper {

    /**
     * onReceiveData and onEncoded run on the recording thread. onStopRecord(true) comes from
     * playback completion, and onStopRecord(false) from a recording that ended on its own.
     */
    public static interface StatusListener {
        void onEncoded(boolean success);

        void onReceiveData(short[] buffer, int readSize);

        void onStopRecord(boolean isSuccess);
    }

    private static final int SAMPLE_RATE = 44100;
    private static final int SAMPLE_RATE_INDEX = 4; // 44100 Hz in the ADTS table
    private static final int BIT_RATE = 64000;
    /**
     * Wait for a codec buffer in microseconds, so 10 ms per try.
     */
    private static final long TIMEOUT_US = 10000;

    private final String aacPath;
    private final StatusListener listener;

    /**
     * Written by stopRecordAudio on any thread and read by the recording loop, hence volatile.
     */
    private volatile boolean recording;
    private Thread recordThread;
    private MediaPlayer mediaPlayer;

    public AudioRecorderHelper(String wavePath, String aacPath, StatusListener listener) {
        this.aacPath = aacPath;
        this.listener = listener;
    }

    /**
     * Starts recording; false when the microphone or the encoder can't be had.
     */
    public boolean startRecord() {
        AudioRecord audioRecord = null;
        MediaCodec encoder = null;
        try {
            // Buffer size in bytes, at least 4096. The read buffer holds half as many 16-bit
            // samples, e.g. 4096 bytes gives 2048 samples, about 46 ms.
            final int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 4096);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            // An AudioRecord that failed to initialise becomes an IOException, so the catch below
            // releases it.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("No microphone");
            }
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            final OutputStream out = new FileOutputStream(aacPath);
            // The encoder is started before the microphone, so the first read can be queued at
            // once.
            encoder.start();
            audioRecord.startRecording();
            // Set before the thread starts; otherwise its loop could see false and end at once.
            recording = true;
            final AudioRecord record = audioRecord;
            final MediaCodec codec = encoder;
            recordThread = new Thread(() -> record(record, codec, out, size / 2), "AudioRecorderHelper");
            recordThread.start();
            return true;
        } catch (IOException | RuntimeException e) {
            // Releases whatever was created before the failure; no thread has been started.
            LogFactory.get().e(AudioRecorderHelper.class, "Can`t record to " + aacPath, e);
            if (audioRecord != null) {
                audioRecord.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            return false;
        }
    }

    /**
     * Stops recording and, unless called from the recording thread itself, waits until the file
     * is complete.
     */
    public void stopRecordAudio() {
        recording = false;
        Thread thread = recordThread;
        // Skipped on the recording thread itself, where a listener callback may call this; joining
        // there would wait forever.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Plays the recording; the listener's onStopRecord runs when it ends. False when it can't be
     * played.
     */
    public boolean startPlay() {
        // Releases any earlier player first, so only one exists.
        stopPlayAudio();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(mp -> listener.onStopRecord(true));
            mediaPlayer.setDataSource(aacPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            return true;
        } catch (IOException | RuntimeException e) {
            LogFactory.get().e(AudioRecorderHelper.class, "Can`t play " + aacPath, e);
            // Releases the partly built player.
            stopPlayAudio();
            return false;
        }
    }

    /**
     * Does nothing when no player exists; otherwise stops it if it is playing, then releases it
     * and clears the field.
     */
    public void stopPlayAudio() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void record(AudioRecord audioRecord, MediaCodec encoder, OutputStream out, int size) {
        // One buffer is reused for every read, so the listener sees it overwritten on the next
        // read and must copy any samples it keeps.
        short[] buffer = new short[size];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long samples = 0;
        boolean success = true;
        try {
            while (recording) {
                int read = audioRecord.read(buffer, 0, size);
                if (read < 0) {
                    throw new IOException("Microphone read error " + read);
                }
                listener.onReceiveData(buffer, read);
                // The timestamp comes from the samples so far: after 2048 samples it is
                // 2048*1000000/44100 = 46439 µs.
                encode(encoder, buffer, read, samples * 1000000L / SAMPLE_RATE, false, out, info);
                samples += read;
            }
            // A final call with no samples queues end-of-stream and drains the rest of the output.
            encode(encoder, buffer, 0, samples * 1000000L / SAMPLE_RATE, true, out, info);
        } catch (IOException | RuntimeException e) {
            LogFactory.get().e(AudioRecorderHelper.class, "Recording failed", e);
            success = false;
        } finally {
            // Everything is released on every path, errors included, before the listener hears the
            // outcome.
            audioRecord.stop();
            audioRecord.release();
            encoder.release();
            try {
                out.close();
            } catch (IOException e) {
                success = false;
            }
        }
        listener.onEncoded(success);
        // Still true only when the loop left through an exception, since stopRecordAudio clears it
        // before the loop can end normally.
        if (recording) {
            // Ended by itself, not by stopRecordAudio.
            recording = false;
            listener.onStopRecord(false);
        }
    }

    /**
     * Feeds count samples to the encoder (all of it and the end of the stream when last) and
     * writes what comes out.
     */
    private void encode(MediaCodec encoder, short[] buffer, int count, long timeUs, boolean last, OutputStream out,
            MediaCodec.BufferInfo info) throws IOException {
        int offset = 0;
        boolean queuedLast = false;
        // Loops until every sample is queued and, on the last call, until the end-of-stream flag
        // has gone in, even when count is 0.
        while (offset < count || (last && !queuedLast)) {
            int index = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer input = encoder.getInputBuffer(index);
                input.clear();
                // As many samples as fit the input buffer, at two bytes each; a large read is
                // spread over several input buffers.
                int n = Math.min(input.remaining() / 2, count - offset);
                // Written as 16-bit PCM in the platform's byte order.
                input.order(ByteOrder.nativeOrder()).asShortBuffer().put(buffer, offset, n);
                offset += n;
                queuedLast = last && offset == count;
                encoder.queueInputBuffer(index, 0, n * 2, timeUs, queuedLast ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            }
            // A non-blocking drain after each try frees output buffers, so input buffers keep
            // coming back.
            drain(encoder, info, out, false);
        }
        if (last) {
            drain(encoder, info, out, true);
        }
    }

    private void drain(MediaCodec encoder, MediaCodec.BufferInfo info, OutputStream out, boolean untilEnd)
            throws IOException {
        // waits counts only empty polls. When blocking, 100 polls of 10 ms give up after about one
        // second without end-of-stream.
        for (int waits = 0; waits < 100; ) {
            int index = encoder.dequeueOutputBuffer(info, untilEnd ? TIMEOUT_US : 0);
            if (index >= 0) {
                // Codec config data is skipped, since each ADTS header carries the stream
                // settings.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer output = encoder.getOutputBuffer(index);
                    byte[] frame = new byte[info.size];
                    // The frame starts at info.offset, and exactly info.size bytes are read.
                    output.position(info.offset);
                    output.get(frame);
                    out.write(adtsHeader(info.size));
                    out.write(frame);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Non-blocking drains stop at the first empty poll.
                if (!untilEnd) {
                    return;
                }
                waits++;
            }
        }
    }

    /**
     * The 7-byte ADTS header of one AAC LC mono frame of the given length.
     */
    private static byte[] adtsHeader(int length) {
        // frameLength counts the header: a 200-byte frame gives 207. It is written as 13 bits over
        // bytes 3 to 5: 0, 25 and (7<<5)|0x1F = 0xFF.
        int frameLength = length + 7;
        // 0xFF 0xF1 is the sync word for MPEG-4 with no CRC. Byte 2 holds profile LC (1) and the
        // rate index, and byte 3 starts with channel count 1. 0x1F and 0xFC set buffer fullness to
        // all ones and mark one raw block.
        return new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) | (SAMPLE_RATE_INDEX << 2)),
                (byte) ((1 << 6) | (frameLength >> 11)), (byte) ((frameLength & 0x7FF) >> 3),
                (byte) (((frameLength & 7) << 5) | 0x1F), (byte) 0xFC};
    }
}
