/*
 * Keeps a 2048-sample sliding window as state. Each process call shifts in the buffer's newest
 * samples, runs YIN over the whole window and reports the result together with the event.
 * setStepSize may be called from another thread, while the window and difference arrays are reused
 * on every call.
 */
package app.audio.stream;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;

/**
 * Finds the pitch of the voice with the YIN method over the latest 2048 samples, and hands each
 * buffer's pitch (Hz, or -1 when there is none) to the handler. Each buffer adds its new samples,
 * the step size (by default those after the buffer's overlap). Legacy streams are analysed in the
 * same way.
 */
public class SampleSource implements AudioProcessor {
    private static final int WINDOW = 2048;
    private static final float THRESHOLD = 0.15f;

    private final int sampleRate;
    private final PitchDetectionHandler handler;
    private final float[] window = new float[WINDOW];
    private final float[] difference = new float[WINDOW / 2];
    /**
     * 0 or less means the step follows each event's overlap.
     */
    private volatile int stepSize;

    public SampleSource(int sampleRate, PitchDetectionHandler handler, boolean legacy) {
        this.sampleRate = sampleRate;
        this.handler = handler;
    }

    public void setStepSize(int stepSize) {
        this.stepSize = stepSize;
    }

    @Override
    public boolean process(AudioEvent event) {
        float[] samples = event.getFloatBuffer();
        // E.g. a 1024-sample buffer with overlap 512 and no step size set gives a step of 512.
        int step = stepSize > 0 ? Math.min(stepSize, samples.length) : samples.length - event.getOverlap();
        step = Math.min(step, WINDOW);
        // Drops the oldest step samples and appends the buffer's last step samples, so the window
        // always ends with the newest audio.
        System.arraycopy(window, step, window, 0, WINDOW - step);
        System.arraycopy(samples, samples.length - step, window, WINDOW - step, step);
        handler.handlePitch(new PitchDetectionResult(pitch()), event);
        return true;
    }

    /**
     * YIN: the first lag whose cumulative-mean-normalised difference falls below the threshold,
     * refined to its minimum and by parabolic interpolation.
     */
    float pitch() {
        int half = WINDOW / 2;
        for (int tau = 1; tau < half; tau++) {
            float sum = 0;
            for (int j = 0; j < half; j++) {
                float delta = window[j] - window[j + tau];
                sum += delta * delta;
            }
            difference[tau] = sum;
        }
        // YIN defines the normalised value at lag 0 as 1. running stays 0 only while every
        // difference is 0, and 1 is used then so silence never passes the threshold.
        difference[0] = 1;
        float running = 0;
        for (int tau = 1; tau < half; tau++) {
            running += difference[tau];
            difference[tau] = running == 0 ? 1 : difference[tau] * tau / running;
        }
        // Starts at 2 and stops before half - 1 so both neighbours used by the interpolation
        // exist.
        for (int tau = 2; tau < half - 1; tau++) {
            if (difference[tau] < THRESHOLD) {
                while (tau + 1 < half - 1 && difference[tau + 1] < difference[tau]) tau++;
                float left = difference[tau - 1], right = difference[tau + 1];
                float curve = left + right - 2 * difference[tau];
                float shift = curve == 0 ? 0 : (left - right) / (2 * curve);
                // E.g. at 44100 Hz, a minimum at lag 100 with no shift gives 441 Hz; the longest
                // lag searched, 1021, puts the lowest pitch at about 43 Hz.
                return sampleRate / (tau + shift);
            }
        }
        return -1;
    }

    @Override
    public void processingFinished() {
    }
}
