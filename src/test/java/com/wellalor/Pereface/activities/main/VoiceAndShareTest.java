/*
 * Tests voice playback, recording and video sharing on the pet screen, using tones written by hand
 * and Robolectric's audio, recording and codec shadows. Voice files are RIFF files with a 44-byte
 * header and 16-bit mono samples at 44100 Hz, and pitch is measured by counting zero crossings.
 * Each test writes or records the pets folder's sound file first, then plays it, which writes the
 * transformed file that the checks read back. Screen set-up and teardown go through a
 * MainActivityTest instance, and the teardown also clears the fake microphone source.
 */
package com.wellalor.Pereface.activities.main;

import static com.wellalor.Pereface.Waits.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.Waits;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import app.util.PathUtils;
import audio.PlaybackEngine;

@RunWith(RobolectricTestRunner.class)
public class VoiceAndShareTest {
    private final MainActivityTest screen = new MainActivityTest();

    @Before
    public void freshProcess() {
        Waits.freshProcess();
    }

    @After
    public void leave() {
        screen.leave();
        // The fake microphone source is static, so it is cleared to keep it from reaching later
        // tests.
        ShadowAudioRecord.clearSource();
    }

    private static File pets(String name) {
        return new File(PathUtils.getAnimalPetsDir(RuntimeEnvironment.getApplication()), name);
    }

    /** The 16-bit samples of a WAV-style file. */
    private static short[] samples(File file) throws IOException {
        // Skips the 44-byte header and reads the rest as little-endian 16-bit samples. For
        // example, a 44 + 88200 byte file gives 44100 samples.
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        short[] samples = new short[(bytes.capacity() - 44) / 2];
        bytes.position(44);
        bytes.asShortBuffer().get(samples);
        return samples;
    }

    /** Frequency from the rate of rising zero crossings. */
    private static double frequency(short[] samples) {
        int crossings = 0;
        for (int i = 1; i < samples.length; i++) if (samples[i - 1] < 0 && samples[i] >= 0) crossings++;
        // Counts negative-to-non-negative steps and scales by the sample rate. A one-second 150 Hz
        // tone has about 150 of them in 44100 samples, giving roughly 150.
        return crossings * 44100.0 / samples.length;
    }

    private static short tone(long sample) {
        // A 150 Hz sine wave at 44100 Hz with an amplitude of 12000, so there is headroom for
        // pitch changes without clipping at 32767.
        return (short) (12000 * Math.sin(2 * Math.PI * 150 * sample / 44100.0));
    }

    private static void writeVoice(File file, int samples) throws IOException {
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // The standard RIFF/WAVE header: the chunk size is 36 plus the data bytes, then a 16-byte
        // format chunk for PCM, mono at 44100 Hz with 88200 bytes per second (44100 × 2), a block
        // align of 2 and 16 bits, and then the data chunk's length.
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) wav.putShort(tone(i));
        // The pets folder may not exist yet in a fresh test, so it is created before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), wav.array());
    }

    private static String text(MainActivity pet, int id) {
        return ((TextView) pet.findViewById(id)).getText().toString();
    }

    /**
     * The label changes to stop at once, and returns to play only when playback ends, which is why
     * the wait is needed.
     */
    private static void play(MainActivity pet) {
        pet.findViewById(R.id.play_button).performClick();
        assertEquals(pet.getString(R.string.stop), text(pet, R.id.playText));
        Waits.until(() -> text(pet, R.id.playText).equals(pet.getString(R.string.play)), 10000);
    }

    @Test
    public void playSendsTheVoiceThroughThePitchChainKeepingItsLength() throws Exception {
        writeVoice(pets("sound.aac"), 44100);
        AtomicInteger played = new AtomicInteger();
        // Totals the bytes written to any audio track, so the length of playback can be checked.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        MainActivity pet = screen.open(MainActivityTest.bundled());
        // A pitch setting of 100 is expected to double the 150 Hz voice to about 300 Hz.
        pet.controlsView.pitchSeekBar.setProgress(100);

        play(pet);
        short[] transformed = samples(pets("transform.aac"));
        // The change of pitch must keep the duration: 44100 samples within 10%, and 2 bytes per
        // sample played.
        assertEquals(44100, transformed.length, 4410);
        assertEquals(2 * 44100, played.get(), 8820);
        assertEquals(300, frequency(transformed), 30);
    }

    @Test
    public void theMouthLevelFollowsThePitchOfTheVoiceSmoothedOverThreeBuffers() {
        PlaybackEngine engine = new PlaybackEngine(null, RuntimeEnvironment.getApplication(), null);
        // The engine is built without a view or callback, so only its level logic runs.
        engine.updateLevel(150);
        // A pitch of 150 on its own is expected to give level 7.
        assertEquals(7, engine.getLevel());
        engine.updateLevel(-1);
        engine.updateLevel(120);
        engine.updateLevel(100);
        // After a silent buffer (-1) and pitches of 120 and 100, the level is expected to be 3.
        assertEquals(3, engine.getLevel());
        engine.updateLevel(-1);
        engine.updateLevel(-1);
        engine.updateLevel(-1);
        // Three silent buffers in a row are expected to bring the level to 0.
        assertEquals(0, engine.getLevel());
    }

    @Test
    public void aSecondStartReplacesTheStreamWhichStaysPlayingUntilStopped() throws Exception {
        writeVoice(pets("sound.aac"), 2 * 44100);
        // each buffer takes a while to play, as on a device
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> LockSupport.parkNanos(data.length * 11_000L));
        PlaybackEngine engine = new PlaybackEngine(null, RuntimeEnvironment.getApplication(), null);
        engine.start();
        // Starting a second time while the first stream plays must replace that stream.
        engine.start();
        // With two seconds of voice and real-time pacing, playback must still be running after 300
        // ms.
        Thread.sleep(300);
        assertTrue(engine.isPlaying());
        engine.stopStream();
        Waits.until(() -> !engine.isPlaying(), 5000);
    }

    @Test
    public void recordCapturesTheMicrophoneIntoTheSoundThatTheNextPlayUses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AtomicInteger position = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // The shared counter keeps the tone's phase continuous from one read to the next.
                for (int i = 0; i < size; i++) data[offset + i] = tone(position.getAndIncrement());
                try {
                    // Sleeping for as long as the samples last paces the fake microphone like real
                    // recording, for example 1024 samples take 23 ms.
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        MainActivity pet = screen.open(MainActivityTest.bundled());
        pet.findViewById(R.id.record_button).performClick();
        assertEquals(pet.getString(R.string.stop), text(pet, R.id.recordText));
        assertEquals(View.VISIBLE, pet.findViewById(R.id.recording_symbol_image_view).getVisibility());
        // About 1.2 s of recording should give well over the 22050 samples (half a second) checked
        // below.
        Thread.sleep(1200);
        pet.findViewById(R.id.record_button).performClick();
        assertEquals(pet.getString(R.string.record), text(pet, R.id.recordText));

        short[] sound = samples(pets("sound.aac"));
        assertTrue(sound.length > 22050);
        // The recording must reproduce the 150 Hz source within 10 Hz.
        assertEquals(150, frequency(sound), 10);
        play(pet);
        // Playback uses the newly recorded sound, so the transformed file matches its length
        // within 10%.
        assertEquals(sound.length, samples(pets("transform.aac")).length, sound.length / 10);
    }

    @Test
    public void aSecondPressWhileAskingExplainsAndAGrantStartsTheRecording() {
        MainActivity pet = screen.open(MainActivityTest.bundled());
        pet.findViewById(R.id.record_button).performClick();
        // The first press asks for the microphone with request code 0, which the grant below
        // answers.
        assertEquals(0, shadowOf(pet).getLastRequestedPermission().requestCode);
        // The question is still open, so Android answers this request at once with empty results.
        pet.findViewById(R.id.record_button).performClick();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pet.getString(R.string.perm_needed_microphone), shadowOf(message).getMessage().toString());
        assertEquals(pet.getString(R.string.record), text(pet, R.id.recordText));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String[] microphone = {Manifest.permission.RECORD_AUDIO};
        // Delivering the result by hand stands in for the user's answer to the still-open request.
        pet.onRequestPermissionsResult(0, microphone, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant with the matching code is expected to start recording straight away.
        assertEquals(pet.getString(R.string.stop), text(pet, R.id.recordText));
    }

    @Test
    public void shareNeedsAPlayFirstThenRecordsTheVideoAndOffersIt() throws Exception {
        // The fake encoders copy their input to their output, with buffer sizes large enough for a
        // frame.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(400_000, 400_000, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
        writeVoice(pets("sound.aac"), 22050);
        MainActivity pet = screen.open(MainActivityTest.bundled());
        pet.findViewById(R.id.share_button).performClick();
        // Sharing needs a played voice first, and otherwise shows a toast and starts nothing.
        assertEquals(pet.getString(R.string.start_video_first), ShadowToast.getTextOfLatestToast());

        play(pet);
        pet.findViewById(R.id.share_button).performClick();
        // Encoding the video can take a while, so the wait allows up to 20 seconds.
        Intent chooser = nextStarted(20000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri video = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(video.getPath().endsWith("dallatix.mp4"));
        // The video file offered in the chooser must exist in the pets folder and not be empty.
        assertTrue(pets("dallatix.mp4").length() > 0);
        // The core reports a frame count once it has rendered the video's frames.
        assertTrue(MainActivityTest.core(pet).contains("frames="));
    }
}
