/*
 * Runs a whole recording on its own thread: a GL pbuffer, H.264 and AAC encoders and an MP4 muxer
 * are built, then AudioPlayer drives onBuffer, which timestamps each buffer by the samples fed so
 * far, feeds both encoders and moves their output to the muxer. Output from one codec waits in
 * memory until both tracks have formats, because the muxer starts only then. release always runs
 * before the activity hears the result.
 */
package com.wellalor.Pereface.render.ui;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.wellalor.Pereface.activities.main.MainActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import app.audio.stream.PcmOutput;
import app.constants.AppConstants;
import app.util.PathUtils;
import audio.AudioPlayer;
import audio.PlayerListener;
import be.tarsos.dsp.AudioEvent;

/**
 * Records the talking pet into the pets folder's video file: AudioPlayer reads the voice
 * (transform.aac) in 1/30 s buffers and moves the mouth; for each buffer the renderer draws one
 * off-screen frame, and the frame (H.264) and the voice (AAC) are muxed into an MP4. Progress and
 * the end go to the activity on its UI thread.
 */
public class MovieEncoderThread extends Thread implements PlayerListener {
    private static final int SIZE = 480;
    private static final int FRAME_RATE = 30;
    private static final int SAMPLE_RATE = 44100;
    private static final long TIMEOUT_US = 10_000;

    private final Context context;
    private final MaskRenderer renderer;
    private final MainActivity activity;
    private volatile boolean stopRequested;
    private AudioPlayer player;
    private MediaCodec video, audio;
    private MediaMuxer muxer;
    /**
     * -1 until that codec reports its output format and gets a muxer track.
     */
    private int videoTrack = -1, audioTrack = -1;
    /**
     * Each entry is {track, copied data, BufferInfo} for a sample encoded before the muxer could
     * start.
     */
    private final List<Object[]> waitingSamples = new ArrayList<>();
    /**
     * Mono samples fed to the audio encoder so far; the clock for every timestamp.
     */
    private long samples;
    private int frames;
    private final ByteBuffer pixels = ByteBuffer.allocateDirect(SIZE * SIZE * 4).order(ByteOrder.nativeOrder());
    /**
     * NV12 at 480x480: 230,400 luma bytes, then 115,200 interleaved chroma bytes, 345,600 in all;
     * reused for every frame.
     */
    private final byte[] yuv = new byte[SIZE * SIZE * 3 / 2];

    public MovieEncoderThread(Context context, MaskRenderer renderer, MainActivity activity) {
        super("MovieEncoder");
        this.context = context;
        this.renderer = renderer;
        this.activity = activity;
    }

    public void requestStop() {
        stopRequested = true;
        // player is set only on the encoder thread, so it may still be null here; onBuffer also
        // stops it once it sees the flag.
        if (player != null) player.stop();
    }

    @Override
    public void run() {
        File output = new File(PathUtils.getAnimalPetsDir(context), AppConstants.videoFileName);
        output.delete();
        boolean success = false;
        String error = null;
        GlContext gl = new GlContext();
        EGLSurface surface = gl.offscreenSurface(SIZE, SIZE);
        try {
            // The pbuffer's context must be current on this thread before the renderer's GL setup
            // and every drawFrame.
            gl.makeCurrent(surface);
            MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, SIZE, SIZE);
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, 2_000_000);
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            video = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            video.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            video.start();
            MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128_000);
            audio = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            audio.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audio.start();
            muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            renderer.setRecordVideo(true);
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, SIZE, SIZE);
            player = new AudioPlayer(context, renderer, this);
            // A stop requested before this point skips playback entirely.
            if (!stopRequested) player.start();

            // Once player.start returns, both encoders get end of stream at the time after the
            // last buffer and are drained until their final sample.
            queue(video, null, frameTime(), true);
            queue(audio, null, frameTime(), true);
            drain(video, true);
            drain(audio, true);
            success = true;
            // A stop still leaves success true but passes "stopped" as info; a run that produced
            // no frames counts as a failure.
            if (stopRequested) error = "stopped";
            else if (frames == 0) success = false;
        } catch (Exception e) {
            error = e.toString();
        } finally {
            // Codecs and muxer go first, then the renderer is released and handed back, and the GL
            // surface is freed before its context.
            release();
            renderer.releaseIfReady();
            renderer.setRecordVideo(false);
            gl.releaseSurface(surface);
            gl.release();
        }
        boolean done = success;
        String info = error;
        activity.runOnUiThread(() -> activity.onRecordingDone(done, info));
    }

    private void release() {
        for (MediaCodec codec : new MediaCodec[]{video, audio}) {
            if (codec == null) continue;
            try {
                // stop can throw IllegalStateException here; it is ignored so release still runs.
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
        }
        if (muxer != null) {
            try {
                // The muxer started only once both tracks were added, so stopping is skipped
                // otherwise.
                if (videoTrack >= 0 && audioTrack >= 0) muxer.stop();
            } catch (IllegalStateException ignored) {
            }
            muxer.release();
        }
    }

    private long frameTime() {
        // Microseconds from the sample count: 1470 samples give 33,333 us, and 44,100 give exactly
        // 1,000,000.
        return samples * 1_000_000L / SAMPLE_RATE;
    }

    /**
     * Queues data, or the end of the stream when data is null.
     */
    private void queue(MediaCodec codec, byte[] data, long timeUs, boolean endOfStream) {
        int index = -1;
        // Up to 100 tries of 10 ms; draining output between tries frees the codec to accept input.
        // If no buffer comes free, the data is not queued.
        for (int attempt = 0; index < 0 && attempt < 100; attempt++) {
            index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) drain(codec, false);
        }
        if (index < 0) return;
        int size = 0;
        if (data != null) {
            ByteBuffer input = codec.getInputBuffer(index);
            // Data larger than the input buffer is cut to fit.
            size = Math.min(data.length, input.remaining());
            input.put(data, 0, size);
        }
        codec.queueInputBuffer(index, 0, size, timeUs, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
    }

    /**
     * Moves encoded samples to the muxer; samples that come before both tracks are known wait.
     * At the end of the stream it keeps going until the codec's last sample.
     */
    private void drain(MediaCodec codec, boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Outside end of stream it returns at the first empty poll; at end of stream it allows 100
        // empty polls, about one second, before giving up.
        for (int waits = 0; waits < 100; ) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) return;
                waits++;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                int track = muxer.addTrack(codec.getOutputFormat());
                if (codec == video) videoTrack = track; else audioTrack = track;
                // The muxer must have every track before start, so it starts with the second
                // format and then writes the samples held back meanwhile.
                if (videoTrack >= 0 && audioTrack >= 0) {
                    muxer.start();
                    for (Object[] sample : waitingSamples) {
                        muxer.writeSampleData((int) sample[0], (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
                    }
                    waitingSamples.clear();
                }
            } else if (index >= 0) {
                boolean last = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Codec-config buffers and empty buffers are not written as samples.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    write(codec == video ? videoTrack : audioTrack, codec.getOutputBuffer(index), info);
                }
                // The output buffer goes back to the codec right away, which is why write copies
                // the samples it has to keep.
                codec.releaseOutputBuffer(index, false);
                if (last) return;
            }
        }
    }

    private void write(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (videoTrack >= 0 && audioTrack >= 0) {
            muxer.writeSampleData(track, data, info);
            return;
        }
        // Copies just the valid bytes, so the held sample starts at offset 0 and outlives the
        // codec buffer.
        ByteBuffer copy = ByteBuffer.allocate(info.size);
        data.position(info.offset);
        data.limit(info.offset + info.size);
        copy.put(data).flip();
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        waitingSamples.add(new Object[]{track, copy, copyInfo});
    }

    /**
     * Draws a frame and converts its RGBA pixels (bottom row first) to NV12.
     */
    private byte[] drawFrame(long timeUs) {
        renderer.setElapsedTime(timeUs / 1000.0);
        renderer.onDrawFrame(null);
        pixels.clear();
        GLES20.glReadPixels(0, 0, SIZE, SIZE, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        int chroma = SIZE * SIZE;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // GL returns rows bottom first; reading source row SIZE-1-y puts the image
                // upright, so output row 0 comes from the last row read.
                int p = ((SIZE - 1 - y) * SIZE + x) * 4;
                int r = pixels.get(p) & 0xff, g = pixels.get(p + 1) & 0xff, b = pixels.get(p + 2) & 0xff;
                // Fixed-point luma scaled by 256 with rounding: white (255,255,255) gives
                // (56,100+128)>>8 = 219, plus 16 = 235.
                yuv[y * SIZE + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top-left pixel of each 2x2 block, U then V in one row of
                // SIZE bytes per two image rows; pixel (4,6) writes bytes 231,844 and 231,845.
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int uv = chroma + (y / 2) * SIZE + x;
                    yuv[uv] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv + 1] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        // The same array every time; queue copies it into the codec before the next frame
        // overwrites it.
        return yuv;
    }

    @Override
    public void onStarted() {
    }

    /**
     * One 1/30 s buffer of the voice: its samples and one video frame.
     */
    @Override
    public void onBuffer(AudioEvent buffer) {
        // A requested stop ends playback here, on the encoder thread, and this buffer is not
        // encoded.
        if (stopRequested) {
            player.stop();
            return;
        }
        byte[] pcm = PcmOutput.toPcm(buffer);
        // The buffer's timestamp is its first sample; samples advances only after both encoders
        // have it.
        long timeUs = frameTime();
        queue(audio, pcm, timeUs, false);
        queue(video, drawFrame(timeUs), timeUs, false);
        drain(audio, false);
        drain(video, false);
        // The PCM holds two bytes per sample, so the byte count halves to a sample count.
        samples += pcm.length / 2;
        frames++;
        int progress = (int) player.getProgress();
        activity.runOnUiThread(() -> activity.setRecordProgress(progress));
    }

    @Override
    public void onFinished() {
    }
}
