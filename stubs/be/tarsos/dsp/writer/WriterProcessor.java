/*
 * Stand-in for the audio library TarsosDSP (be.tarsos.dsp, not served): a writer of a WAV-style
 * file, a 44-byte RIFF header then 16-bit little-endian PCM, completed when the stream ends.
 */
package be.tarsos.dsp.writer;

import android.media.AudioFormat;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;

public class WriterProcessor implements AudioProcessor {
    private final AudioFormat format;
    private final RandomAccessFile file;
    private int dataBytes;

    /**
     * Takes android.media.AudioFormat, where TarsosDSP's WriterProcessor takes its own
     * TarsosDSPAudioFormat.
     */
    public WriterProcessor(AudioFormat format, RandomAccessFile file) {
        this.format = format;
        this.file = file;
        try {
            file.setLength(0);
            file.write(header(0));
        } catch (IOException e) {
            Log.e("WaveWriter", "header not written", e);
        }
    }

    private byte[] header(int dataBytes) {
        int channels = format.getChannelCount(), rate = format.getSampleRate();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataBytes);
        return header.array();
    }

    @Override
    public boolean process(AudioEvent event) {
        float[] samples = event.getFloatBuffer();
        ByteBuffer bytes = ByteBuffer.allocate(2 * (samples.length - event.getOverlap())).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = event.getOverlap(); i < samples.length; i++) {
            // Always 16-bit whatever the format; TarsosDSP writes the event's bytes at the
            // format's own sample size.
            bytes.putShort((short) (Math.max(-1f, Math.min(1f, samples[i])) * 32767));
        }
        try {
            file.write(bytes.array());
            dataBytes += bytes.capacity();
        } catch (IOException e) {
            Log.e("WaveWriter", "samples not written", e);
        }
        return true;
    }

    @Override
    public void processingFinished() {
        try {
            file.seek(0);
            file.write(header(dataBytes));
            file.close();
        } catch (IOException e) {
            Log.e("WaveWriter", "file not completed", e);
        }
    }
}
