/*
 * Keeps the last output's tail as state between buffers. Each call finds where the input best
 * continues that tail, cross-fades into it and emits sequenceLength - overlapLength samples, so
 * how far the input advances per buffer sets the tempo. Parameter changes are queued under the
 * lock and applied only between buffers, after which the attached stream is resized.
 */
package app.audio.stream;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;

/**
 * Changes the tempo of the audio and keeps its pitch, by waveform-similarity overlap-add (WSOLA):
 * from each input buffer it takes the sequence that best continues the previous output and
 * cross-fades it in. A tempo of 2 halves the length. Followed by a resampler of the same factor,
 * the length is kept and the pitch changes. The stream's buffer size and overlap must follow
 * getBufferSize and getOverlap, which setStream and setParameters see to.
 */
public class FormatParams implements AudioProcessor {
    /**
     * Tempo and the lengths, in ms, of the sequence, the seek window and the cross-fade.
     */
    public static final class Parameters {
        final double tempo;
        final int sampleRate;
        final int sequenceMs = 82;
        final int seekWindowMs = 28;
        final int overlapMs = 12;

        Parameters(double tempo, int sampleRate) {
            this.tempo = tempo;
            this.sampleRate = sampleRate;
        }
    }

    public static final class Factory {
        public static Parameters create(double tempo, int sampleRate) {
            return new Parameters(tempo, sampleRate);
        }
    }

    private AudioStream stream;
    private int overlapLength;
    private int sequenceLength;
    private int seekLength;
    private int skip;
    private float[] previousTail;
    private Parameters newParameters;

    public FormatParams(Parameters parameters, boolean legacy) {
        apply(parameters);
    }

    private void apply(Parameters parameters) {
        int rate = parameters.sampleRate;
        // At 44100 Hz, integer division gives overlap 529, sequence 3616 and seek 1234 samples.
        overlapLength = rate * parameters.overlapMs / 1000;
        sequenceLength = rate * parameters.sequenceMs / 1000;
        seekLength = rate * parameters.seekWindowMs / 1000;
        // Input advance per buffer, rounded to nearest: tempo 1 gives 3087, the same as the output
        // length, and tempo 2 gives 6174, twice it.
        skip = (int) (parameters.tempo * (sequenceLength - overlapLength) + 0.5);
        // A fresh zero tail, so the first buffer after any change fades in from silence.
        previousTail = new float[overlapLength];
    }

    public int getBufferSize() {
        // Room for the sequence plus the furthest seek offset: 4850 at tempo 1 and 44100 Hz.
        return Math.max(skip + overlapLength, sequenceLength) + seekLength;
    }

    public int getOverlap() {
        // Samples carried over so each buffer starts skip samples after the last: 4850 - 3087 =
        // 1763.
        return getBufferSize() - skip;
    }

    public void setStream(AudioStream stream) {
        this.stream = stream;
    }

    /**
     * Takes effect from the next buffer.
     */
    public synchronized void setParameters(Parameters parameters) {
        newParameters = parameters;
    }

    /**
     * The offset in the seek window where the input is most like the previous output's end.
     */
    private int bestOffset(float[] input) {
        int best = 0;
        double bestScore = Double.NEGATIVE_INFINITY;
        // Normalised cross-correlation at each offset; the strict comparison keeps the earliest
        // offset on ties, so silent input picks 0.
        for (int offset = 0; offset < seekLength && offset + overlapLength <= input.length; offset++) {
            // The tiny starting energy keeps the division finite on a silent window.
            double correlation = 0, energy = 1e-9;
            for (int i = 0; i < overlapLength; i++) {
                correlation += input[offset + i] * previousTail[i];
                energy += input[offset + i] * input[offset + i];
            }
            double score = correlation / Math.sqrt(energy);
            if (score > bestScore) {
                bestScore = score;
                best = offset;
            }
        }
        return best;
    }

    @Override
    public boolean process(AudioEvent event) {
        float[] input = event.getFloatBuffer();
        // A short final buffer is zero-padded so every offset read below stays in range.
        if (input.length < getBufferSize()) {
            input = java.util.Arrays.copyOf(input, getBufferSize());
        }
        int offset = bestOffset(input);
        float[] output = new float[sequenceLength - overlapLength];
        for (int i = 0; i < overlapLength; i++) {
            float fade = (float) i / overlapLength;
            output[i] = previousTail[i] * (1 - fade) + input[offset + i] * fade;
        }
        // The rest of the sequence is copied unchanged up to overlapLength before its end; that
        // last stretch becomes the next tail.
        System.arraycopy(input, offset + overlapLength, output, overlapLength, sequenceLength - 2 * overlapLength);
        System.arraycopy(input, offset + sequenceLength - overlapLength, previousTail, 0, overlapLength);
        event.setFloatBuffer(output);
        // The output carries no overlap, so processors after this one treat all of it as new.
        event.setOverlap(0);

        Parameters parameters;
        synchronized (this) {
            // Taken and cleared in one step so each queued change is applied exactly once.
            parameters = newParameters;
            newParameters = null;
        }
        if (parameters != null) {
            apply(parameters);
            // AudioStream reads its sizes after the processors have run, so its very next buffer
            // already has the new size.
            if (stream != null) stream.setStepSizeAndOverlap(getBufferSize(), getOverlap());
        }
        return true;
    }

    @Override
    public void processingFinished() {
    }
}
