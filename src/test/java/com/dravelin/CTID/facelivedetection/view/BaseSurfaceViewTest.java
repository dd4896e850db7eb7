/*
 * Drives BaseSurfaceView's prompt player under Robolectric. Each play(i) is handled on the view's
 * private HandlerThread, and the test checks the MediaPlayer's data source against the expected
 * raw sound. Simulated time on the main looper then lets playback end, so the status and listener
 * results can be checked.
 */
package com.dravelin.CTID.facelivedetection.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Looper;

import com.dravelin.CTID.facelivedetection.LiveDetectHost;
import com.dravelin.CTID.facelivedetection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseSurfaceViewTest {
	/**
	 * Ordered by the index passed to play(), so PROMPTS[i] is the sound play(i) must load.
	 */
	private static final int[] PROMPTS = { R.raw.ctidgaze, R.raw.ctidshake, R.raw.ctidnod,
			R.raw.ctidpass, R.raw.ctidfail, R.raw.ctidtimeout, R.raw.ctidleft, R.raw.ctidright,
			R.raw.ctidtakeoffwear, R.raw.ctidnextone };

	private final List<Integer> results = new ArrayList<>();
	private BaseSurfaceView view;

	/** Lets the player's thread handle what was asked, then lets time pass. */
	private void pass(int millis) {
		// The thread is idled before and after the clock moves, so work posted by play() runs, and
		// so does anything posted back once time has passed.
		HandlerThread thread = ReflectionHelpers.getField(view, "mThread");
		shadowOf(thread.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		shadowOf(thread.getLooper()).idle();
	}

	@Test
	public void playsEachPromptAndReports6008OnceWhenTheLastEnds() {
		LiveDetectHost.registerSounds();
		view = new BaseSurfaceView(RuntimeEnvironment.getApplication(), results::add);
		for (int i = 0; i < PROMPTS.length; i++) {
			view.play(i);
			pass(0);
			assertEquals(BaseSurfaceView.STATE_PLAY, view.getStatus());
			MediaPlayer player = ReflectionHelpers.getField(view, "mMediaPlayer");
			assertEquals(LiveDetectHost.sound(PROMPTS[i]), shadowOf(player).getDataSource());
		}
		// No time passed during the loop, so no earlier prompt completed. 400 ms lets the last one
		// end, and the listener gets 6008 exactly once.
		pass(400);
		assertEquals(BaseSurfaceView.STATE_OVER, view.getStatus());
		assertEquals(Arrays.asList(6008), results);

		// Replaying prompt 3 reaches STATE_OVER again yet must add no second 6008. Stopping prompt
		// 9 after 100 ms gives STATE_STOP and no result either.
		view.play(3);
		pass(400);
		assertEquals(BaseSurfaceView.STATE_OVER, view.getStatus());
		view.play(9);
		pass(100);
		view.stop();
		pass(400);
		assertEquals(BaseSurfaceView.STATE_STOP, view.getStatus());
		assertEquals(Arrays.asList(6008), results);
	}
}
