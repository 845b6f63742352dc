/*
 * Checks PolyphaseResampler on one second of a 440 Hz sine at 44.1 kHz: output length, level, and
 * rejection of an out-of-range factor.
 */
package app.audio.resample;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PolyphaseResamplerTest {
    private static double rms(float[] samples, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) sum += samples[i] * samples[i];
        return Math.sqrt(sum / (to - from));
    }

    @Test
    public void resamplingASineKeepsItsLengthRatioAndLevel() {
        float[] sine = new float[44100];
        for (int i = 0; i < sine.length; i++) sine[i] = (float) (0.5 * Math.sin(2 * Math.PI * 440 * i / 44100.0));
        // 1.5 times the input, plus 200 samples of slack for the output.
        float[] out = new float[(int) (sine.length * 1.5) + 200];

        PolyphaseResampler.ResampleResult result =
                new PolyphaseResampler().resample(1.5, sine, 0, sine.length, true, out, 0, out.length);

        assertEquals(sine.length, result.consumed);
        assertEquals(sine.length * 1.5, result.produced, 100);
        // Levels are compared leaving out 1000 samples at each end; a sine of amplitude 0.5 has an
        // RMS of about 0.354.
        assertEquals(rms(sine, 0, sine.length), rms(out, 1000, result.produced - 1000), 0.01);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aFactorOutsideTheFilterRangeIsRefused() {
        // A factor of 5 must throw IllegalArgumentException.
        new PolyphaseResampler().resample(5, new float[10], 0, 10, true, new float[100], 0, 100);
    }
}
