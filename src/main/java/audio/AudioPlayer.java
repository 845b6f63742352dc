/*
 * Replays the processed audio file from the pets directory and turns its detected pitch into an
 * animation level for the native renderer. start() builds a file stream with two processors. The
 * first detects pitch and feeds updateLevel. The second passes each buffer to the listener and
 * counts it toward getProgress. stream.run() is called directly, so start returns only when the
 * stream ends, and stop() has to come from another thread. The finish callback clears stream, so a
 * later stop() does nothing.
 */
package audio;

import android.content.Context;

import app.constants.AppConstants;
import app.audio.stream.AudioStream;
import app.audio.stream.SampleSource;
import app.audio.stream.StreamFactory;
import gl.LevelEstimator;
import app.util.PathUtils;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.pitch.PitchDetectionResult;

import com.wellalor.Pereface.render.ui.MaskRenderer;

import java.io.File;

import dallatix.talkingpets.my.render.RenderNativeCore;

/**
 * Audio player
 */

public class AudioPlayer {

    AudioStream stream;
    SampleSource decoder;
    Context context;
    MaskRenderer view;

    int sampleRate = 44100;
    int frameSize = 1470;

    long totalBytes = -1;
    long bytesPlayed = 0;

    /**
     * Holds the last three pitch values, newest first; -1 marks an entry with no pitch yet, so the
     * first calls smooth over fewer samples.
     */
    float[] levelHistory = new float[] { -1, -1, -1 };
    PlayerListener listener;

    public AudioPlayer(Context context, MaskRenderer view , PlayerListener listener) {
        this.context = context;
        this.view = view;
        this.listener = listener;
    }

    private void onPitch(PitchDetectionResult result, AudioEvent audioEvent) {
        updateLevel(result.getPitch());
    }

    public void start() {

        String transformFilePath = PathUtils.getAnimalPetsDir(context) + "/" + AppConstants.transformFileName;
        File transformFile = new File(transformFilePath);
        totalBytes = transformFile.length();

        stream = StreamFactory.fromFile(transformFilePath, sampleRate, frameSize, 0);

        decoder = new SampleSource(sampleRate, this::onPitch, false);

        stream.addAudioProcessor(decoder);
        stream.addAudioProcessor(new AudioProcessor() {
            @Override
            public boolean process(AudioEvent buffer) {

                if(listener != null) {
                    listener.onBuffer(buffer);
                }

                bytesPlayed += buffer.getBufferSize();
                return true;
            }

            @Override
            public void processingFinished() {
                if(listener != null) {
                    listener.onFinished();
                }
                stream = null;
            }
        });

        stream.run();
    }

    public long getProgress() {
        // Integer math truncates at each step: with 333 counted and totalBytes 1000, 33300 / 1000
        // = 33, doubled to 66.
        return (bytesPlayed * 100 / totalBytes) * 2;
    }

    public void updateLevel(float loudness) {
        levelHistory[2] = levelHistory[1];
        levelHistory[1] = levelHistory[0];
        levelHistory[0] = loudness;

        float level;

        // Only positive entries are weighted. Three positive values mix 0.6/0.3/0.1 and two mix
        // 0.7/0.3; with no positive history the raw value passes through.
        if (levelHistory[0] > 0) {
            if (levelHistory[1] > 0 && levelHistory[2] > 0) {
                level = 0.6f * levelHistory[0] + 0.3f * levelHistory[1] + 0.1f * levelHistory[2];
            } else if (levelHistory[1] > 0) {
                level = 0.7f * levelHistory[0] + 0.3f * levelHistory[1];
            } else if (levelHistory[2] > 0) {
                level = 0.7f * levelHistory[0] + 0.3f * levelHistory[2];
            } else {
                level = loudness;
            }
        } else {
            if (levelHistory[1] > 0 && levelHistory[2] > 0) {
                level = 0.7f * levelHistory[1] + 0.3f * levelHistory[2];
            } else if (levelHistory[1] > 0) {
                level = levelHistory[1];
            } else {
                level = loudness;
            }
        }

        // [70..185] -> [0..9]
        level = Math.max(70.0f, level) - 70.0f;
        // Example: a smoothed 150 gives 80 × 10 / 115 ≈ 6.96, plus 0.5 = 7.46, sent as 7 after the
        // int cast; any value at or below 70 ends as 0.
        level = Math.min(185.0f - 70.0f, level) * 10.0f / 115.0f;
        double viseme = LevelEstimator.clamp(0.5 + level, 0.0, 9.0);

        RenderNativeCore.getInstance(context).SetAnimationLevel((int)viseme);
    }

    public void stop() {
        if(stream != null)
            stream.stop();
    }
}
