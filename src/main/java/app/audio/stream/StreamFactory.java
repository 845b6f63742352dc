/*
 * Wraps a file or the microphone in an AudioStream.Source that turns 16-bit samples into floats by
 * dividing by 32768. The stream's format carries only the sample rate. The file path takes the
 * rate from a WAV header when it finds one, and the microphone path from the caller.
 */
package app.audio.stream;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Makes audio streams of 16-bit mono PCM.
 */
public final class StreamFactory {
    private static AudioFormat format(int sampleRate) {
        return new AudioFormat.Builder().setSampleRate(sampleRate)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build();
    }

    /**
     * Reads a WAV-style file (a RIFF header, then 16-bit little-endian PCM) or headerless PCM at
     * sampleRate. A WAV header's own sample rate wins. A file that can't be opened gives a stream
     * that ends at once.
     */
    public static AudioStream fromFile(String path, int sampleRate, int bufferSize, int overlap) {
        DataInputStream in;
        int rate = sampleRate;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
            // Marks the start so a file that is not RIFF can be rewound and read as raw PCM from
            // its first byte.
            in.mark(64);
            byte[] riff = new byte[12];
            if (in.read(riff) == 12 && new String(riff, 0, 4).equals("RIFF")) {
                rate = skipToData(in, sampleRate);
            } else {
                in.reset();
            }
        } catch (IOException e) {
            Log.e("StreamFactory", "can't read " + path, e);
            in = null;
        }
        // An effectively final copy so the anonymous Source can capture it; when it is null, every
        // read reports the end.
        DataInputStream input = in;
        return new AudioStream(new AudioStream.Source() {
            @Override
            public int read(float[] buffer, int offset, int length) throws IOException {
                if (input == null) return -1;
                for (int i = 0; i < length; i++) {
                    int low = input.read(), high = input.read();
                    // A missing high byte ends the read: a trailing odd byte is dropped, and a
                    // call that got no sample returns -1.
                    if (high < 0) return i == 0 ? -1 : i;
                    // The short cast restores the sign: bytes 0x00, 0x80 give -32768 and so -1.0,
                    // while 0xFF, 0x7F give 32767, just under 1.
                    buffer[offset + i] = (short) ((high << 8) | low) / 32768f;
                }
                return length;
            }

            @Override
            public void close() {
                try {
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
            }
        }, format(rate), bufferSize, overlap);
    }

    /**
     * Skips the RIFF chunks up to the samples; returns the sample rate of the fmt chunk.
     */
    private static int skipToData(DataInputStream in, int sampleRate) throws IOException {
        byte[] id = new byte[4];
        try {
            while (true) {
                in.readFully(id);
                // RIFF sizes are little-endian and readInt reads big-endian, hence the byte
                // reversal.
                int size = Integer.reverseBytes(in.readInt());
                String chunk = new String(id);
                // Returns with the stream positioned at the first sample.
                if (chunk.equals("data")) return sampleRate;
                if (chunk.equals("fmt ")) {
                    // Skips the format tag and channel count, then reads the rate. Those 8 bytes
                    // are taken off size so the skip below lands on the next chunk. Samples are
                    // still decoded as 16-bit mono.
                    in.skipBytes(4);
                    sampleRate = Integer.reverseBytes(in.readInt());
                    size -= 8;
                }
                // An odd-sized chunk is followed by one pad byte.
                in.skipBytes(size + (size & 1));
            }
        } catch (EOFException e) {
            // No data chunk: the input is at its end, so the Source returns -1 at once.
            return sampleRate;
        }
    }

    /**
     * Records from the microphone until stopped.
     */
    public static AudioStream fromMicrophone(int sampleRate, int bufferSize, int overlap) {
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 2 * bufferSize));
        return new AudioStream(new AudioStream.Source() {
            private short[] samples = new short[0];

            @Override
            public int read(float[] buffer, int offset, int length) {
                // Recording starts on the first read, on the thread running the stream.
                if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) record.startRecording();
                if (samples.length < length) samples = new short[length];
                int read = record.read(samples, 0, length);
                // A negative count is an AudioRecord error code and ends the stream.
                if (read < 0) return -1;
                for (int i = 0; i < read; i++) buffer[offset + i] = samples[i] / 32768f;
                return read;
            }

            @Override
            public void close() {
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) record.stop();
                // A released recorder can't be restarted, so this stream can run only once.
                record.release();
            }
        }, format(sampleRate), bufferSize, overlap);
    }
}
