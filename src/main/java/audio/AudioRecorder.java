/*
 * Records microphone audio to the record file in the pets directory on a background thread, and
 * can copy the finished take over the sound file that PlaybackEngine plays. startRecording probes
 * for a supported sample rate, recreates the record file and attaches a writer to a microphone
 * stream before starting its thread. stopRecording stops that stream and, when asked, does the
 * copy. release stops without copying and drops the held context and activity.
 */
package audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;

import app.constants.AppConstants;
import app.audio.stream.AudioStream;
import app.audio.stream.StreamFactory;
import app.util.PathUtils;

import be.tarsos.dsp.writer.WriterProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 *
 * Microphone audio recorder
 */
public class AudioRecorder {

    AudioStream worker;
    Context context;
    Activity activity;

    public AudioRecorder(Activity activity, Context context) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Copies in 1024-byte chunks until read reports no more bytes; try-with-resources closes both
     * streams even when a read or write throws, and existing contents of dst are overwritten.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    private void copyRecordingToOutput() {
        File srcFile = new File(PathUtils.getAnimalPetsDir(context) + "/" + AppConstants.recordFileName);
        File dstFile = new File(PathUtils.getAnimalPetsDir(context) + "/" + AppConstants.soundFileName);

        // With no recording there is nothing to copy, and the existing sound file is left
        // untouched.
        if(!srcFile.exists())
            return;

        if (dstFile.exists()) {
            dstFile.delete();
        }

        try {
            copyFile(srcFile, dstFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        stopRecording(false);

        this.activity = null;
        this.context = null;
    }

    public boolean startRecording() {
        try {
            int[] sampleRates = new int[] { 44100, 22050, 48000, 8000, 11025, 96000 };
            int[] channelCounts = new int[] { 4, AudioFormat.CHANNEL_IN_STEREO };
            int sampleRate = 44100, channelCount = 1;
            int minBufferSize = -1;

            // The outer loop tries each channel format in order and the inner loop each rate in
            // listed order. The first positive minimum buffer size ends both loops; if none is
            // found, sampleRate stays 44100.
            for(int j = 0; j < channelCounts.length && minBufferSize <= 0; j++) {
                for (int i = 0; i < sampleRates.length; i++) {
                    int channelFormat = channelCounts[j];
                    minBufferSize = AudioRecord.getMinBufferSize(sampleRates[i], channelFormat, AudioFormat.ENCODING_PCM_16BIT);
                    if (minBufferSize > 0) {
                        sampleRate = sampleRates[i];
                        channelCount = channelFormat / 2;
                        break;
                    }
                }
            }

            // getMinBufferSize reports errors as non-positive values, which fall back to 1024
            // here; a probed 3584 is used as is.
            int bufferSize = Math.max(1024, minBufferSize);
            String recordFilePath = PathUtils.getAnimalPetsDir(context) + "/" + AppConstants.recordFileName;


            File recordFile = new File(PathUtils.getAnimalPetsDir(context) + "/" + AppConstants.recordFileName);
            if (recordFile.exists()) {
                recordFile.delete();
            }

            // RandomAccessFile in rw mode does not truncate, so the file is deleted and recreated
            // to keep bytes of a longer earlier take out of the new one.
            recordFile.createNewFile();
            RandomAccessFile access = new RandomAccessFile(recordFilePath, "rw");
            this.worker = StreamFactory.fromMicrophone(sampleRate, bufferSize, 0);

            WriterProcessor pcmOut = new WriterProcessor(this.worker.getFormat(), access);
            this.worker.addAudioProcessor(pcmOut);

            // Create a thread using the runnable
            Thread recordThread = new Thread(this.worker, "Record Thread");
            recordThread.start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void stopRecording(boolean copyToOutput) {
        if(this.worker != null) {
            this.worker.stop();
            // Clearing the field makes a second call skip the stop.
            this.worker = null;
        }

        if(copyToOutput) {
            copyRecordingToOutput();
        }
    }
}
