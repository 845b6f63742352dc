/*
 * Converts each event with toPcm and writes the bytes to a streaming AudioTrack, which starts
 * playing in the constructor. processingFinished stops and releases the track, so an instance
 * serves one stream only.
 */
package app.audio.stream;

import android.media.AudioFormat;
import android.media.AudioTrack;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;

/**
 * Plays each buffer, less its overlap, through an AudioTrack as 16-bit little-endian PCM.
 */
public class PcmOutput implements AudioProcessor {
    private final AudioTrack track;

    public PcmOutput(AudioFormat format, int bufferSize, int streamType) {
        // bufferSize here is the AudioTrack's buffer in bytes.
        track = new AudioTrack(streamType, format.getSampleRate(), AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        track.play();
    }

    @Override
    public boolean process(AudioEvent event) {
        byte[] pcm = toPcm(event);
        track.write(pcm, 0, pcm.length);
        return true;
    }

    /**
     * The buffer's samples after its overlap, clipped to -1..1, as 16-bit little-endian PCM.
     */
    public static byte[] toPcm(AudioEvent event) {
        float[] samples = event.getFloatBuffer();
        byte[] pcm = new byte[2 * (samples.length - event.getOverlap())];
        for (int i = 0; i < pcm.length / 2; i++) {
            // Clipping before scaling keeps the cast from wrapping: 0.5 becomes 16383 because the
            // cast truncates, and -1 becomes -32767.
            short sample = (short) (Math.max(-1f, Math.min(1f, samples[event.getOverlap() + i])) * 32767);
            // Low byte first, then high: 16383 gives 0xFF, then 0x3F.
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    @Override
    public void processingFinished() {
        track.stop();
        track.release();
    }
}
