/*
 * Tests the Main activity under Robolectric by sending touch events to its image view. Each test
 * then checks the shown picture, the progress bar, the sound player, the bomb video, the vibration
 * and the session logs. Every test gets a fresh activity from open(). Holds and releases go
 * through waitFor, which polls while the background timer moves the progress. Tests that expect a
 * sound first sleep 510 ms, because a tap within 500 ms of opening or of the last sound is
 * expected to make none.
 */
package com.fenvefen.fartbox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void open() {
        // The phone has the media files: Robolectric's player is told so.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() runs the activity through create, start and resume, so the session log and the
        // video URI are already in place when a test begins.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
    }

    @Test
    public void opensTheBox() {
        assertEquals(R.drawable.box, shownPicture());
        assertEquals(0, main.progressBar.getProgress());
        assertEquals(View.GONE, main.layoutVideoView.getVisibility());
        assertEquals(AudioManager.STREAM_MUSIC, main.getVolumeControlStream());
        assertEquals("android.resource://com.fenvefen.fartbox/" + R.raw.bomb,
                shadowOf(main.videoView).getVideoURIString());
        assertTrue(logged("session started"));
    }

    @Test
    public void holdAndReleasePlaysTheSoundOfTheHold() throws Exception {
        Thread.sleep(510);
        hold(40);
        assertEquals(R.drawable.box_pressed, shownPicture());
        release();
        assertEquals(R.raw.fart_3, shadowOf(main.mediaPlayer).getSourceResId());
        assertTrue(main.mediaPlayer.isPlaying());
        assertEquals(0, main.progressBar.getProgress());
        assertEquals(R.drawable.box, shownPicture());
    }

    @Test
    public void longHoldSetsOffTheBombUntilTheVideoCompletes() throws Exception {
        Thread.sleep(510);
        // Holding to 88 makes the release set off the bomb rather than a sound: no player is left,
        // and the video layout takes the place of the image.
        hold(88);
        release();
        assertNull(main.mediaPlayer);
        assertEquals(View.VISIBLE, main.layoutVideoView.getVisibility());
        assertEquals(View.GONE, main.imageView.getVisibility());
        assertTrue(main.videoView.isPlaying());
        // A true return means something on the video view consumed the press while the bomb plays.
        assertTrue(touch(main.videoView, MotionEvent.ACTION_DOWN));

        // Robolectric never finishes a video by itself, so the test calls the completion listener
        // that Main registered. The null is the player argument, which that listener is not given
        // here.
        shadowOf(main.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, main.layoutVideoView.getVisibility());
        assertEquals(View.VISIBLE, main.imageView.getVisibility());
    }

    @Test
    public void longHoldVibratesOncePerPress() throws Exception {
        // There is no 510 ms sleep because no sound is checked; the press is held to 90 and
        // vibration must not start before 97.
        hold(90);
        assertFalse(shadowOf(main.vibrator).isVibrating());
        waitFor(() -> main.progressBar.getProgress() >= 97);
        assertTrue(shadowOf(main.vibrator).isVibrating());
        assertEquals(2000, shadowOf(main.vibrator).getMilliseconds());
        // Cancelling clears the shadow's vibrating flag. The later check then shows that reaching
        // 100 does not vibrate again in the same press.
        main.vibrator.cancel();
        waitFor(() -> main.progressBar.getProgress() >= 100);
        assertFalse(shadowOf(main.vibrator).isVibrating());
        release();
    }

    @Test
    public void leavingEndsTheSessionAndStopsTheSound() throws Exception {
        Thread.sleep(510);
        tap();
        // Kept because Main nulls its own field on stop.
        MediaPlayer player = main.mediaPlayer;
        controller.stop();
        assertNull(main.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(logged("session ended"));
    }

    @Test
    public void secondPressWhileAHoldIsTimedIsIgnored() throws Exception {
        touch(main.imageView, MotionEvent.ACTION_DOWN);
        Object task = main.fartAsyncTask;
        touch(main.imageView, MotionEvent.ACTION_DOWN);
        assertSame(task, main.fartAsyncTask);
        release();
    }

    @Test
    public void soundsWithin500msAreSkippedAndANewSoundReleasesTheOld() throws Exception {
        // This tap falls within 500 ms of opening, so no player is made.
        tap();
        assertNull(main.mediaPlayer);
        Thread.sleep(510);
        tap();
        MediaPlayer first = main.mediaPlayer;
        assertEquals(R.raw.fart_1, shadowOf(first).getSourceResId());
        // This comes within 500 ms of the second tap, so the same player must stay.
        tap();
        assertSame(first, main.mediaPlayer);
        Thread.sleep(510);
        tap();
        assertNotSame(first, main.mediaPlayer);
        // The old player is released to END when a new sound replaces it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    private int shownPicture() {
        // Gives the resource id the drawable was loaded from, so it can be compared with
        // R.drawable ids.
        return shadowOf(main.imageView.getDrawable()).getCreatedFromResId();
    }

    private boolean logged(String text) {
        // Matching by substring needs only the start of the stub's message, not the class name or
        // key that follow it.
        return ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.contains(text));
    }

    private boolean touch(View view, int action) {
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private void hold(int steps) throws InterruptedException {
        touch(main.imageView, MotionEvent.ACTION_DOWN);
        // The hold is measured by the progress reached, not by elapsed time, so slow machines pick
        // the same outcome.
        waitFor(() -> main.progressBar.getProgress() >= steps);
    }

    private void release() throws InterruptedException {
        touch(main.imageView, MotionEvent.ACTION_UP);
        // Waits until Main clears touchedUp, which the tests take to mean that the release has
        // been handled.
        waitFor(() -> !main.touchedUp);
    }

    private void tap() throws InterruptedException {
        touch(main.imageView, MotionEvent.ACTION_DOWN);
        release();
    }

    // The hold is timed on a background thread; its updates reach the screen when the main looper runs.
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds, after which the assertion fails the
        // test instead of letting it hang.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
