/*
 * Tests the landing page for a visitor who is not logged in: how it gets a position, the people
 * grid it fills from the server, the banner shown when location is off, the screens its buttons
 * and people lead to, and leaving with back. Setup starts the server and clears the static
 * instance fields of RuntimeService and LocationUtils, so each test gets position holders built
 * for its own application. `open` creates the page and waits until the grid has views, which every
 * check of the grid needs.
 */
package com.evrotia.xiehou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.TestServer;
import com.evrotia.Ui;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.util.LocationUtils;

/** The landing page of someone not logged in. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest
{
	private Context app;

	private LocationManager locations;

	@Before
	public void setUp() throws Exception
	{
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Each test starts the app afresh: the position keepers are made again for this test's application.
		for (Class<?> c : new Class<?>[] { RuntimeService.class, LocationUtils.class })
		{
			// Clearing each singleton through reflection makes getInstance build a new one with
			// this test's application; without it, an instance from an earlier test would keep
			// that test's context and position.
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	private IndexActivity open()
	{
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		GridView grid = (GridView) index.findViewById(R.id.grdMainList);
		// The grid's adapter is set once people arrive from the server, so callers can read its
		// child views straight away.
		Ui.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		return index;
	}

	/** Job: with the device's position, the grid shows the people nearby, nearest first, with photo, sex and distance, and the count. */
	@Test
	public void showsPeopleAroundTheDevice() throws Exception
	{
		double lat = 30 + Math.random(), lng = 100 + Math.random();
		// One person is placed exactly at the device's position, so she is nearest, shows first
		// and reads 0.0km.
		Ui.place(Ui.account("近邻", 1), lat, lng);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The fix is given only as GPS's last known location; the page reads it through the
		// locator rather than directly.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		open();
		// the locator the first screen started has the device's fix a moment later; the landing page opened again uses it
		Ui.waitFor(() -> LocationUtils.getInstance(app).getLocation() != null);
		// The first page started the locator; only a page opened after the fix arrived uses it for
		// its search.
		IndexActivity index = open();

		assertEquals(lat, RuntimeService.getInstance().getLat(), 0);
		assertEquals(lng, RuntimeService.getInstance().getLng(), 0);
		GridView grid = (GridView) index.findViewById(R.id.grdMainList);
		View first = grid.getChildAt(0);
		assertEquals("0.0km", ((TextView) first.findViewById(R.id.txtDistance)).getText().toString());
		assertEquals(R.drawable.sex_woman, shadowOf(((ImageView) first.findViewById(R.id.imgSex)).getDrawable()).getCreatedFromResId());
		ImageView photo = (ImageView) first.findViewById(R.id.imgPhoto);
		Ui.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		// The photo is loaded after the row is drawn, so the check waits for a bitmap and then
		// expects a width of 60.
		assertEquals(60, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		int count = Integer.parseInt(((TextView) index.findViewById(R.id.txtPeoeleCount)).getText().toString());
		// The count text must be at least the number of people loaded, which must be at least
		// eight.
		assertTrue(count >= grid.getAdapter().getCount() && grid.getAdapter().getCount() >= 8);
	}

	/** Without a device fix the position is the one kept from before, and without that the server's. */
	@Test
	public void positionFromTheCacheElseTheServer() throws Exception
	{
		// With no device fix and nothing cached, the position comes from the server and is written
		// to the "xiehou" preferences under "gps".
		open();
		JSONObject kept = new JSONObject(app.getSharedPreferences("xiehou", 0).getString("gps", ""));
		assertEquals(23.12875376482177, kept.getDouble("lat"), 0);
		assertEquals(113.27707701392677, kept.getDouble("lng"), 0);
		assertEquals(23.12875376482177, RuntimeService.getInstance().getLat(), 0);

		// commit writes at once, so the next page reads this cached position instead of the
		// server's.
		app.getSharedPreferences("xiehou", 0).edit().putString("gps", "{\"lat\":23.1262,\"lng\":113.2731}").commit();
		IndexActivity index = open();
		assertEquals(23.1262, RuntimeService.getInstance().getLat(), 0);
		assertEquals(113.2731, RuntimeService.getInstance().getLng(), 0);
		View first = ((GridView) index.findViewById(R.id.grdMainList)).getChildAt(0);
		// The first person is at the cached position itself, which shows the search used the
		// cache.
		assertEquals("0.0km", ((TextView) first.findViewById(R.id.txtDistance)).getText().toString());
	}

	/** With GPS and network location off, the banner shows instead of a request, and its cancel hides it. */
	@Test
	public void positionBannerWithoutLocation()
	{
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		View banner = index.findViewById(R.id.in_base_position_error);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// After 300 ms of idling there is still no grid adapter, which shows no people search was
		// made without a position.
		Ui.idle(300);
		assertNull(((GridView) index.findViewById(R.id.grdMainList)).getAdapter());

		index.findViewById(R.id.imgPositionCancel).performClick();
		assertEquals(View.GONE, banner.getVisibility());
	}

	/** Log in, register and a tap on a person lead to the login or registration screens. */
	@Test
	public void buttonsAndPeopleLeadToLoginOrRegistration()
	{
		IndexActivity index = open();
		index.findViewById(R.id.btnLogin).performClick();
		Ui.next(LoginActivity.class);
		index.findViewById(R.id.btnRegist).performClick();
		Ui.next(RegistAccountActivity.class);
		GridView grid = (GridView) index.findViewById(R.id.grdMainList);
		// A tap on a person sends a visitor to login, like the login button.
		grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
		Ui.next(LoginActivity.class);
	}

	/** Back asks, then leaves the app. */
	@Test
	public void backLeavesTheApp()
	{
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click run and finish the activity before the check.
		Ui.idle(10);
		assertTrue(index.isFinishing());
	}
}
