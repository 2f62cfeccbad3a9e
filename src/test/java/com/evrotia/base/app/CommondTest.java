/*
 * Checks Commond's static helpers against Robolectric shadows. It covers how makeNextPageUrl sets
 * the n parameter and that Wi-Fi alone counts as connected. It also checks that the static
 * recorder and player fields are released after a failed start or stop, a second clip and a clip's
 * end. The recorder test relies on DeviceRecorder replacing the default MediaRecorder shadow.
 */
package com.evrotia.base.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CommondTest {

	/**
	 * A recorder as a device has it: start fails on a path that cannot be opened, and stop right
	 * after start fails because nothing was recorded yet.
	 */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			// getOutputPath is the file given to the recorder; a missing parent folder fails the
			// start.
			if (!new File(getOutputPath()).getParentFile().isDirectory()) {
				throw new IllegalStateException("start failed");
			}
			super.start();
		}

		@Implementation
		protected void stop() {
			// Always throws, so every stop takes the failure path.
			throw new RuntimeException("stop failed");
		}
	}

	@Test
	public void pageParameterIsSetOnceAndOtherParametersStay() {
		// With no query, ?n= is added. An existing n is replaced where it stands, and the other
		// parameters keep their order.
		assertEquals("http://h/l?n=2", Commond.makeNextPageUrl("http://h/l", 2));
		assertEquals("http://h/l?a=1&n=2", Commond.makeNextPageUrl("http://h/l?a=1", 2));
		assertEquals("http://h/l?n=3&a=1", Commond.makeNextPageUrl("http://h/l?n=2&a=1", 3));
		assertEquals("http://h/l?a=1&n=3&b=4", Commond.makeNextPageUrl("http://h/l?a=1&n=2&b=4", 3));
	}

	@Test
	public void wifiAloneCountsOnADeviceWithoutMobileRadio() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager con = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null mobile entry stands for a device with no mobile radio; Wi-Fi alone must satisfy
		// both checks.
		shadowOf(con).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(con).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		assertTrue(Commond.isNetworkConnect());
		assertTrue(Commond.checkNetWorkStatus(activity));
	}

	@Test
	@Config(shadows = DeviceRecorder.class)
	public void aFailedStartOrStopReleasesTheRecorderForTheNextTake() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		try {
			// The missing folder makes DeviceRecorder's start throw, and the exception must reach
			// the caller.
			Commond.takeRecordStart(new File(dir, "missing/take.amr"));
			fail();
		} catch (IllegalStateException e) {
		}
		// After the failed start the static field must be cleared for the next take.
		assertNull(Commond.mMediaRecorder);

		// A real folder, so start passes and the recorder stays held.
		Commond.takeRecordStart(new File(dir, "take.amr"));
		assertNotNull(Commond.mMediaRecorder);
		try {
			// The stop failure must also reach the caller and still clear the field.
			Commond.takeRecordStop();
			fail();
		} catch (RuntimeException e) {
		}
		assertNull(Commond.mMediaRecorder);
	}

	@Test
	public void aNewClipReleasesThePreviousPlayer() {
		Context context = RuntimeEnvironment.getApplication();
		Uri first = Uri.parse("http://h/files/1.amr"), second = Uri.parse("http://h/files/2.amr");
		// A 1.5 s clip with no preparation delay, for each URI.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, first), new ShadowMediaPlayer.MediaInfo(1500, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, second), new ShadowMediaPlayer.MediaInfo(1500, 0));

		Commond.takeAudioPlay(context, first, null);
		MediaPlayer previous = Commond.mMediaPlayer;
		Commond.takeAudioPlay(context, second, null);

		// END is the shadow's state after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(previous).getState());
		// Two seconds passes the end of the 1.5 s clip, so completion must have cleared the field.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(Commond.mMediaPlayer);
	}
}
