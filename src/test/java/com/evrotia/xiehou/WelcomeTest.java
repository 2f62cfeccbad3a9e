package com.evrotia.xiehou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evrotia.TestServer;
import com.evrotia.Ui;

/** The launcher's splash. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest
{
	@Before
	public void setUp()
	{
		TestServer.start();
	}

	/** Job: the launcher's screen counts to 100 %, then opens the landing page and closes. */
	@Test
	public void splashCountsToHundredThenOpensIndex() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity welcome = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		assertTrue(welcome instanceof WelcomeActivity);
		TextView txtLoading = (TextView) welcome.findViewById(R.id.txtLoading);

		Ui.waitFor(() -> "100%".equals(txtLoading.getText().toString()));
		assertNull("the landing page waits for the splash to end", Ui.peek());
		Ui.waitFor(() -> Ui.peek() != null);
		assertEquals(IndexActivity.class.getName(), Ui.peek().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	/** Back during the splash leaves the app: the count stops and the landing page does not open. */
	@Test
	public void backDuringTheSplashOpensNothing()
	{
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TextView txtLoading = (TextView) welcome.findViewById(R.id.txtLoading);
		Ui.waitFor(() -> txtLoading.length() > 0);
		welcome.onBackPressed();
		assertTrue(welcome.isFinishing());
		Ui.idle(3000);
		assertNull(Ui.peek());
		assertNotEquals("100%", txtLoading.getText().toString());
	}
}
