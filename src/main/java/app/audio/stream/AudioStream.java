/*
 * Pulls samples from a Source on whichever thread calls run, and hands them to the added
 * processors as overlapping AudioEvents. Other threads may call stop, addAudioProcessor or
 * setStepSizeAndOverlap at the same time. The volatile flag, the copy-on-write list and the
 * object's lock make those calls visible to the loop, which picks them up between buffers.
 */
package app.audio.stream;

import android.media.AudioFormat;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;

/**
 * Reads mono audio in buffers of bufferSize samples, each starting with the last overlap samples
 * of the one before, and runs its processors on each buffer in the order they were added. A
 * processor that returns false stops that buffer going further. When the audio ends or stop is
 * called, every processor hears that the stream finished.
 */
public class AudioStream implements Runnable {
    /**
     * A supply of samples in -1..1.
     */
    interface Source {
        /**
         * Reads up to length samples into buffer at offset; -1 at the end.
         */
        int read(float[] buffer, int offset, int length) throws IOException;

        void close();
    }

    private final Source source;
    private final AudioFormat format;
    /**
     * Copy-on-write, so a processor can be added while run iterates; the loop in progress keeps
     * its snapshot and the new processor joins from the next buffer.
     */
    private final List<AudioProcessor> processors = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;
    private int bufferSize;
    private int overlap;

    AudioStream(Source source, AudioFormat format, int bufferSize, int overlap) {
        this.source = source;
        this.format = format;
        this.bufferSize = bufferSize;
        this.overlap = overlap;
    }

    public void addAudioProcessor(AudioProcessor processor) {
        processors.add(processor);
    }

    public AudioFormat getFormat() {
        return format;
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Takes effect from the next buffer.
     */
    public synchronized void setStepSizeAndOverlap(int bufferSize, int overlap) {
        this.bufferSize = bufferSize;
        this.overlap = overlap;
    }

    /**
     * Fills buffer from offset to its end, padding with silence after the end of the audio;
     * returns how many samples were read.
     */
    private int fill(float[] buffer, int offset) throws IOException {
        int total = 0;
        while (offset + total < buffer.length) {
            int read = source.read(buffer, offset + total, buffer.length - offset - total);
            if (read < 0) break;
            total += read;
        }
        return total;
    }

    @Override
    public void run() {
        try {
            // The first buffer uses the constructor's size and holds only new samples, so its
            // event overlap is 0.
            float[] buffer = new float[bufferSize];
            int read = fill(buffer, 0);
            int eventOverlap = 0;
            // A read of 0 means the audio ended, so an empty source produces no events but still
            // reaches the finally block.
            while (!stopped && read > 0) {
                AudioEvent event = new AudioEvent(buffer, eventOverlap);
                for (AudioProcessor processor : processors) {
                    if (!processor.process(event)) break;
                }
                int size, keep;
                // Both values are read together under the lock so they always match, and keep is
                // capped at the current buffer so the copy below stays in range.
                synchronized (this) {
                    size = bufferSize;
                    keep = Math.min(overlap, buffer.length);
                }
                float[] next = new float[size];
                // E.g. a 4850-sample buffer with overlap 1763 copies its last 1763 samples to the
                // front of the next buffer, which then needs 3087 new ones.
                System.arraycopy(buffer, buffer.length - keep, next, 0, keep);
                // Fewer new samples than there was room for means the source hit its end; that
                // short, zero-padded buffer was the last, so no further read is made.
                boolean ended = read < buffer.length - eventOverlap;
                buffer = next;
                eventOverlap = keep;
                read = ended ? 0 : fill(buffer, keep);
            }
        } catch (IOException e) {
            android.util.Log.e("AudioStream", "audio not read", e);
        } finally {
            // Runs on end, stop or a read error alike, so the source is closed and every
            // processor, even one skipped by a false return, is told processing finished.
            source.close();
            for (AudioProcessor processor : processors) {
                processor.processingFinished();
            }
        }
    }
}
