/*
 * Plugs PolyphaseResampler into a TarsosDSP processing chain. Each audio event's float buffer is
 * replaced by a resampled buffer about factor times as long, and the event's overlap is scaled by
 * the same factor. One resampler lives as long as the processor, so its buffered input and pending
 * output carry over from one event to the next.
 */
package app.audio.resample;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;

public class ResampleProcessor implements AudioProcessor {
    float[] output;
    private PolyphaseResampler resampler;
    private double factor;

    public ResampleProcessor(double factor) {
        setFactor(factor);
        resampler = new PolyphaseResampler();
    }

    @Override
    public boolean process(AudioEvent audioEvent) {
        float[] input = audioEvent.getFloatBuffer();
        // A new array is made only when the expected length changes. For example, 1024 input
        // samples at factor 1.5 give (int)1536.0 = 1536 slots, and that array is reused while
        // events keep that size.
        if (output == null || output.length != (int) (input.length * factor)) {
            output = new float[(int) (input.length * factor)];
        }
        // lastBuffer is false, so the resampler keeps its overlap tail for the next event instead
        // of padding the end with zeros.
        resampler.resample(factor, input, 0, input.length, false, output, 0, output.length);
        audioEvent.setFloatBuffer(output);
        audioEvent.setOverlap((int)(audioEvent.getOverlap() * factor));
        return true;
    }

    @Override
    public void processingFinished() {
    }

    public void setFactor(double factor) {
        if (factor < 0.1)
            factor = 0.1;
        // Clamps the factor to 0.1..4, the range that PolyphaseResampler.processStream accepts
        // without throwing IllegalArgumentException. For example, 5 becomes 4 and 0.05 becomes
        // 0.1.
        this.factor = factor > 4.0f ? 4.0f: factor;
    }
}
