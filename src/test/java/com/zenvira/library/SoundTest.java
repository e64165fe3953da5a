/*
 * Checks the mixer's states through CoreActivity's sound calls. A sound is buffering while it
 * prepares, stopped when ready, then playing and paused, stopped again at its end, and in error
 * when preparation or lookup fails. Durations and positions are float seconds taken from the
 * registered MediaInfo; for example, 2000 ms reads as 2.0. idle() lets the asynchronous prepare
 * and completion callbacks run before states are read.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Sounds through the mixer. Robolectric's MediaPlayer reads no bytes: a source plays when its
 * MediaInfo (duration, preparation delay) is registered, so no sound file is shipped. The sounds
 * are stream names, which the mixer prepares asynchronously; no connection is made.
 */
public class SoundTest extends AppTestBase {
    private static final String SHUFFLE = "http://127.0.0.1/shuffle.wav";
    private static final String DEAL = "http://127.0.0.1/deal.wav";

    /**
     * Registers a 2000 ms source with no preparation delay, which the mixer reports as a 2.0
     * second duration.
     */
    private static void playable(String name) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void aSoundBuffersPlaysPausesSeeksAndStops() throws Exception {
        start("log,soundmixer");
        playable(SHUFFLE);
        playable(DEAL);
        CoreActivity.setupSound(SHUFFLE);
        // setupSound returns before preparation ends, so the state stays buffering until idle runs
        // the prepared callback.
        assertEquals(SoundMixer.STATE_BUFFERING, CoreActivity.getSoundStatus(SHUFFLE));
        CoreActivity.playSound(SHUFFLE); // still preparing: ignored
        idle();
        assertEquals(SoundMixer.STATE_STOPPED, CoreActivity.getSoundStatus(SHUFFLE));
        assertEquals(2.0f, CoreActivity.getSoundDuration(SHUFFLE), 0.0f);
        assertEquals(0.0f, CoreActivity.getSoundPos(SHUFFLE), 0.0f);

        // On a prepared, stopped sound, playSound starts it; called again on a playing sound, it
        // pauses it, so one call toggles.
        CoreActivity.playSound(SHUFFLE);
        assertEquals(SoundMixer.STATE_PLAYING, CoreActivity.getSoundStatus(SHUFFLE));
        CoreActivity.setSoundPos(SHUFFLE, 1.5f);
        CoreActivity.playSound(SHUFFLE);
        assertEquals(SoundMixer.STATE_PAUSED, CoreActivity.getSoundStatus(SHUFFLE));
        // The paused position is at least the 1.5 s seek and below 1.9 s, and it is unchanged
        // after 50 ms of real time, so the clock has stopped.
        float paused = CoreActivity.getSoundPos(SHUFFLE);
        assertTrue(String.valueOf(paused), paused >= 1.5f && paused < 1.9f);
        Thread.sleep(50);
        assertEquals(paused, CoreActivity.getSoundPos(SHUFFLE), 0.0f);

        // Played to its end, the sound is stopped and its player dropped.
        CoreActivity.playSound(SHUFFLE);
        // Seeking to the 2.0 s end completes the sound; after idle it is stopped at position 0.
        CoreActivity.setSoundPos(SHUFFLE, 2.0f);
        idle();
        assertEquals(SoundMixer.STATE_STOPPED, CoreActivity.getSoundStatus(SHUFFLE));
        assertEquals(0.0f, CoreActivity.getSoundPos(SHUFFLE), 0.0f);

        CoreActivity.setupSound(DEAL);
        idle();
        assertEquals(2.0f, CoreActivity.getSoundDuration(DEAL), 0.0f);
        // stopSound drops the player, so the duration reads 0.0 until the sound is set up again.
        CoreActivity.stopSound(DEAL);
        assertEquals(0.0f, CoreActivity.getSoundDuration(DEAL), 0.0f);
        CoreActivity.setupSound(DEAL);
        idle();
        assertEquals(2.0f, CoreActivity.getSoundDuration(SHUFFLE), 0.0f);
        // stopSounds acts on every sound at once, zeroing both durations.
        CoreActivity.stopSounds();
        assertEquals(0.0f, CoreActivity.getSoundDuration(DEAL), 0.0f);
        assertEquals(0.0f, CoreActivity.getSoundDuration(SHUFFLE), 0.0f);
    }

    @Test
    public void aStreamThatFailsToPrepareReportsAnErrorThenPlaysOnTheNextTry() {
        start("log,soundmixer");
        List<ShadowMediaPlayer> created = new ArrayList<>();
        // The create listener collects each shadow player as the mixer builds it, so an error can
        // be raised on the first one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));
        playable(SHUFFLE);
        CoreActivity.setupSound(SHUFFLE);
        // An IO error during preparation sets the error state. The next playSound prepares a new
        // player instead of playing, and only the call after that plays.
        created.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        idle();
        assertEquals(SoundMixer.STATE_ERROR, CoreActivity.getSoundStatus(SHUFFLE));
        CoreActivity.playSound(SHUFFLE); // sets the sound up again
        idle();
        CoreActivity.playSound(SHUFFLE);
        assertEquals(SoundMixer.STATE_PLAYING, CoreActivity.getSoundStatus(SHUFFLE));
    }

    @Test
    public void aSoundThatCannotBeFoundReportsAnError() {
        start("log,soundmixer");
        // A name with no registered source fails at once, with no idle needed: error state and
        // position 0.
        CoreActivity.playSound("missing.wav");
        assertEquals(SoundMixer.STATE_ERROR, CoreActivity.getSoundStatus("missing.wav"));
        assertEquals(0.0f, CoreActivity.getSoundPos("missing.wav"), 0.0f);
    }
}
