/*
 * Plays the sound file through a processing chain on a background thread, tracking a level from
 * its pitch and recording the processed result. The constructor runs configure(), which picks the
 * output rate and builds the format stage, the volume filter and the pitch source. Each start()
 * copies the bundled sound in if the file is missing, replaces any running stream and chains the
 * stages before starting the thread. The chain runs pitch, then format and filter on API 24 and
 * later, then output, callbacks and a writer to the transform file. level, playing, stream and
 * volumeChanged are written from that thread and read by callers.
 */
package audio;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import app.constants.AppConstants;
import app.audio.stream.AudioStream;
import app.audio.stream.FormatParams;
import app.audio.stream.PcmOutput;
import app.audio.stream.SampleSource;
import app.audio.stream.StreamFactory;
import app.audio.resample.ResampleProcessor;
import gl.LevelEstimator;
import app.util.PathUtils;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.writer.WriterProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 *
 * Audio playback engine
 */
public class PlaybackEngine {

    AudioStream stream;
    SampleSource source;
    ResampleProcessor filter;
    FormatParams format;
    PcmOutput output;
    Context context;
    Activity activity;
    PlayerListener listener;

    boolean legacyMode;

    double volume = 1.0;
    int sampleRate = 44100;
    /**
     * setVolume sets this on the caller's thread; the audio thread clears it once it has updated
     * the source's step size.
     */
    boolean volumeChanged = false;
    /**
     * Holds a level from 0 to 9 set by updateLevel, or -1 after resetLevel until the next pitch
     * arrives.
     */
    private int level = 0;
    String outputPath;

    float[] levelHistory = new float[] { -1, -1, -1 };
    boolean playing = false;

    public PlaybackEngine(Activity activity, Context context, PlayerListener listener) {
        this.context = context;
        // This is the file that AudioRecorder's copy overwrites, so a new recording is what plays
        // next.
        this.outputPath = PathUtils.getAnimalPetsDir(context) + "/" + AppConstants.soundFileName;
        this.activity = activity;
        this.listener = listener;

        configure();
    }

    public void release() {
        stopStream();

        this.activity = null;
        this.context = null;
        this.output = null;
        this.source = null;
        this.filter = null;
        this.format = null;
        this.stream = null;
    }

    private void copyAssetToStorage()
    {
        File file = new File(PathUtils.getAnimalPetsDir(context));
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        AssetManager assetManager = context.getAssets();
        String[] files = {"assets/resources/sound.mp3"};

        for (String filename : files) {
            InputStream in;
            OutputStream out;
            String newFileName;
            try {
                in = assetManager.open(filename);
                newFileName = AppConstants.soundFileName;

                File fileOut = new File(PathUtils.getAnimalPetsDir(context), newFileName);
                out = new FileOutputStream(fileOut);

                copyStream(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
        }
    }

    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void onPitch(PitchDetectionResult result, AudioEvent audioEvent) {
        updateLevel(result.getPitch());
    }

    public void resetLevel() {
        this.level = -1;
    }

    public int getLevel() {
        return this.level;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void configure() {

        // Keeps the first rate for which the device reports a positive minimum mono 16-bit buffer;
        // if neither passes, the field's 44100 default stays.
        int[] sampleRates = new int[] { 44100, 48000 };
        for(int i = 0; i < sampleRates.length; i++ ) {
            int sampleRate = sampleRates[i];
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if(minBufferSize > 0){
                this.sampleRate = sampleRate;
                break;
            }
        }

        // API 24 (Android N) and later run the format and filter stages; older versions use legacy
        // mode, where start() leaves both out of the chain.
        boolean supportFormatParams = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        legacyMode = !supportFormatParams;

        format = new FormatParams(FormatParams.Factory.create(volume, this.sampleRate), legacyMode);
        filter = new ResampleProcessor(volume);

        source = new SampleSource(this.sampleRate, this::onPitch, legacyMode);
    }

    public void start() {

        // The bundled sound is copied only when no sound file exists yet, so a copied recording is
        // kept.
        File file = new File(outputPath);
        if (! file.exists() ) {
            copyAssetToStorage();
        }

        // Set before the thread starts. Only the end callback of the current stream clears it.
        playing = true;

        if(listener != null)
            listener.onStarted();

        if(stream != null) {
            // Cleared first, so the old stream's end callback sees that it was replaced.
            AudioStream replaced = stream;
            stream = null;
            replaced.stop();
        }

        stream = StreamFactory.fromFile(outputPath, sampleRate, format.getBufferSize(), format.getOverlap());
        // TarsosDSP runs processors in the order they were added, so pitch detection sees each
        // buffer before any later stage.
        stream.addAudioProcessor(source);

        if(!legacyMode) {
            format.setStream(stream);
            stream.addAudioProcessor(format);
            stream.addAudioProcessor(filter);
        }

        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        output = new PcmOutput(stream.getFormat(), bufferSize, AudioManager.STREAM_MUSIC);
        stream.addAudioProcessor(output);

        // Captured so the end callback can tell whether this stream is still the current one.
        final AudioStream started = stream;
        stream.addAudioProcessor(new AudioProcessor() {
            @Override
            public boolean process(AudioEvent buffer) {
                if(volumeChanged) {
                    // The hop between buffers is the buffer size minus the overlap: with 2048 and
                    // 1024 the source advances 1024 samples per step.
                    source.setStepSize(format.getBufferSize() - format.getOverlap());
                    volumeChanged = false;
                }
                if(listener != null) {
                    listener.onBuffer(buffer);
                }
                return true;
            }

            @Override
            public void processingFinished() {
                // A stream that a later start() replaced ends without touching the new one.
                if (stream != started) return;
                stream = null;
                playing = false;

                if(listener != null) {
                    listener.onFinished();
                }
            }
        });

        // The writer is added last, so it gets each buffer after every earlier stage; if setup
        // fails, the error is printed and playback starts without recording.
        try {
            // Recreate the file the processed audio is written to.
            String transformFilePath = PathUtils.getAnimalPetsDir(context) + "/" + AppConstants.transformFileName;


            File transformFile = new File(PathUtils.getAnimalPetsDir(context) + "/" + AppConstants.transformFileName);
            if (transformFile.exists()) {
                transformFile.delete();
            }

            // RandomAccessFile in rw mode does not truncate, so deleting first keeps bytes of a
            // longer earlier file out of the new one.
            transformFile.createNewFile();
            RandomAccessFile access = new RandomAccessFile(transformFilePath, "rw");
            WriterProcessor pcmOut = new WriterProcessor(stream.getFormat(), access);
            stream.addAudioProcessor(pcmOut);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Thread playThread = new Thread(stream, "Audio Thread");
        playThread.setPriority(Thread.MAX_PRIORITY - 5);
        playThread.start();
    }

    /**
     * Using input 0..100
     * @param volume pure gain or volume
     * @param linear true if volume is on the 0..100 scale and must be converted to gain
     */
    public void setVolume(double volume, boolean linear) {
        if(linear) {
            // Linear input is truncated to int first: 33.7 becomes 33, giving 2 - 0.33 × 1.5 =
            // 1.505.
            this.volume = volumeToGain((int) volume);
        } else {
            this.volume = volume;
        }
        // Format and filter take the new gain now. The source's step size waits for the audio
        // thread through volumeChanged, so it changes only between buffers.
        format.setParameters(FormatParams.Factory.create(this.volume, this.sampleRate));
        filter.setFactor(this.volume);
        volumeChanged = true;
    }

    public void stopStream() {
        if(stream != null) {
            // Only asks the stream to stop; playing and stream are cleared by that stream's end
            // callback, not here.
            stream.stop();
        }
    }

    public void updateLevel(float loudness) {
        levelHistory[2] = levelHistory[1];
        levelHistory[1] = levelHistory[0];
        levelHistory[0] = loudness;

        float level;

        // Uses the same three-entry smoothing as AudioPlayer: positive entries are weighted
        // 0.6/0.3/0.1 or 0.7/0.3, and a missing current pitch reuses the previous ones.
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
        // Example: a smoothed 100 gives 30 × 10 / 115 ≈ 2.61, plus 0.5 = 3.11, stored as 3; a -1
        // with no positive history gives 0.
        level = Math.min(185.0f - 70.0f, level) * 10.0f / 115.0f;
        this.level = (int) LevelEstimator.clamp(0.5 + level, 0.0, 9.0).doubleValue();
    }

    public static double volumeToGain(double volume) {
        // Maps linearly: 0 gives 2.0, 50 gives 1.25 and 100 gives 0.5; values outside 0..100
        // extrapolate without clamping.
        return 2 - volume / 100.0 * 1.5; //  [0.. 100] => [2.0..0.5]
    }

    public static double gainToVolume(double gain) {
        // Multiplies the gain by 50, so 1.0 gives 50 and 2.0 gives 100; this scale differs from
        // volumeToGain, so gain 1.25 maps to 62.5, not 50.
        return gain * 100.0 / 2;
    }
}
