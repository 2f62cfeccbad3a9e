/*
 * Helpers that drive screens under Robolectric while the app's network work runs on real threads
 * against the local server. waitFor and idle advance the main looper alongside wall time, and next
 * opens the screen the app started. account, session, call and upload talk to the server directly
 * over HTTP to set up data. mainScreen must run before MainActivity is built. A test that calls
 * startChattingService must end with stopChattingService, since chattingService is shared static
 * state.
 */
package com.evrotia;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotia.base.XiehouApplication;
import com.evrotia.xiehou.LoginActivity;
import com.evrotia.xiehou.R;

/** What the screen tests share: the main looper run in real time, the screens a screen starts, an account, a login. */
public final class Ui
{
	private Ui() {}

	/** Runs the main looper while real time passes (tasks run on real threads) until the condition holds. */
	public static void waitFor(BooleanSupplier condition)
	{
		// Twenty seconds at most; the failure message adds the last toast shown.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			idle(10);
		}
	}

	public static void idle(long ms)
	{
		try
		{
			// The real sleep comes first so worker threads can finish their work. The looper then
			// runs everything due within the same span, so a 10 ms posted delay fires after 10 ms
			// of real time.
			Thread.sleep(ms);
		} catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The next screen started by the app, opened as Android would open it. */
	public static <T extends Activity> T next(Class<T> expected)
	{
		waitFor(() -> peek() != null);
		// Unlike peek, this removes the intent from the started list.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (!expected.getName().equals(intent.getComponent().getClassName()))
		{
			throw new AssertionError("opened " + intent.getComponent().getClassName() + ", not " + expected.getName());
		}
		// Must run before buildActivity, which creates MainActivity and binds the service.
		if (expected == com.evrotia.xiehou.MainActivity.class)
		{
			mainScreen();
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * What Android does for MainActivity and Robolectric does not: binding ChattingService creates it and delivers its
	 * binder (Robolectric hands null; the service is not started, so it does not poll), and the tabs' LocalActivityManager
	 * can launch hosted screens (SDK 35's launch asks the SDK-sandbox check for a system context Robolectric lacks; the
	 * check's flag is turned off), whose getParent() then answers the host (Robolectric's shadow answers only what its
	 * setParent was told; the launch sets the real field).
	 */
	public static void mainScreen()
	{
		// Every call adds another callback. Each one copies the real mParent into the shadow
		// before a screen is created.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks()
		{
			public void onActivityPreCreated(Activity a, android.os.Bundle b)
			{
				try
				{
					java.lang.reflect.Field parent = Activity.class.getDeclaredField("mParent");
					parent.setAccessible(true);
					if (parent.get(a) != null)
					{
						shadowOf(a).setParent((Activity) parent.get(a));
					}
				} catch (ReflectiveOperationException e)
				{
					throw new IllegalStateException(e);
				}
			}
			public void onActivityCreated(Activity a, android.os.Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		// Creates the service without starting it. The binder from onBind is what bindService will
		// deliver for this component.
		chattingService = Robolectric.buildService(com.evrotia.base.service.ChattingService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(RuntimeEnvironment.getApplication(), com.evrotia.base.service.ChattingService.class),
				chattingService.get().onBind(null));
		try
		{
			// Wraps the real flags so that only the sandbox-context flag changes, then puts the
			// wrapper into the static Flags field.
			com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
					new com.android.sdksandbox.flags.FeatureFlagsImpl());
			flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
			java.lang.reflect.Field field = com.android.sdksandbox.flags.Flags.class.getDeclaredField("FEATURE_FLAGS");
			field.setAccessible(true);
			field.set(null, flags);
		} catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Null until mainScreen and again after stopChattingService; startChattingService needs
	 * mainScreen first.
	 */
	private static org.robolectric.android.controller.ServiceController<com.evrotia.base.service.ChattingService> chattingService;

	/**
	 * What Android does with MainActivity's startService: the bound ChattingService starts and long-polls (a run every
	 * 5 s) until stopChattingService, which a test that started it calls at its end (the service's timers outlive it).
	 */
	public static void startChattingService()
	{
		// Flags 0 and start id 1 drive the service's onStartCommand once.
		chattingService.startCommand(0, 1);
	}

	public static void stopChattingService()
	{
		// Does nothing when no service was set up, so any test may call it at its end.
		if (chattingService != null)
		{
			chattingService.destroy();
			chattingService = null;
		}
	}

	public static Intent peek()
	{
		// Looks without removing, so next still finds the same intent.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** What a TextView shows: v itself when id is 0, else the view of that id inside v. */
	public static String text(View v, int id)
	{
		// A view that is not a TextView, or an id that is not found, makes this throw.
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	public static String text(Activity a, int id)
	{
		return text(a.getWindow().getDecorView(), id);
	}

	public static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	public static void waitToast(String text)
	{
		waitFor(() -> text.equals(toast()));
	}

	/**
	 * A new account on the stand-in server, made with the request that registration sends (the registration screens have
	 * their own test); returns the account name. The password is "secret1".
	 */
	public static String account(String nick, int sex) throws Exception
	{
		// nanoTime in base 36 gives each call a different account name.
		String account = "u" + Long.toString(System.nanoTime(), 36);
		String boundary = "----ui" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Form field names as the registration request sends them.
		String[][] fields = { { "a", account }, { "p", "secret1" }, { "n", nick }, { "s", String.valueOf(sex) }, { "b", "1990-01-01" } };
		for (String[] f : fields)
		{
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"media\"; filename=\"a.jpg\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		// A blank 60 by 60 JPEG, written straight into the body as the picture part.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", body);
		// The closing boundary carries the trailing two dashes.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + "i/user/register").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream())
		{
			out.write(body.toByteArray());
		}
		// Reading the response completes the request. An HTTP error status throws here and fails
		// the caller.
		try (InputStream in = c.getInputStream())
		{
			in.readAllBytes();
		}
		return account;
	}

	/** Puts the account at lat,lng on the stand-in: it logs in over HTTP and asks for the people near there, as the nearby list does. */
	public static void place(String account, double lat, double lng) throws Exception
	{
		call(session(account), "GET", "i/position/nearby/1/0/" + lat + "/" + lng + "/2/4");
	}

	/** Logs in through the login screen, as a person does, and returns the main screen it opens. */
	public static Activity login(String account, String password)
	{
		// setup runs the whole creation, so the fields exist before they are filled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText(account);
		((EditText) login.findViewById(R.id.etUserPassword)).setText(password);
		// The click starts the app's own login; next waits until the app opens MainActivity.
		login.findViewById(R.id.btnLogin).performClick();
		return next(com.evrotia.xiehou.MainActivity.class);
	}

	/** Logs in over HTTP, outside the app (password "secret1"), and returns the session cookie for call and upload. */
	public static String session(String account) throws Exception
	{
		// setDoOutput makes this a POST. The form is not URL-encoded, so account must not hold &
		// or =.
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + "i/user/login").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream())
		{
			out.write(("name=" + account + "&passwd=secret1&type=1").getBytes(StandardCharsets.UTF_8));
		}
		// Opening the response sends the request and makes the headers readable; an error status
		// throws.
		c.getInputStream().close();
		// Keeps only the name=value part of each Set-Cookie header. For example, "uid=5; Path=/"
		// and "e=ab; HttpOnly" give "uid=5; e=ab".
		return c.getHeaderFields().entrySet().stream().filter(h -> "Set-Cookie".equalsIgnoreCase(h.getKey()))
				.flatMap(h -> h.getValue().stream()).map(v -> v.split(";")[0]).collect(java.util.stream.Collectors.joining("; "));
	}

	/** The session the app holds, for requests outside it. */
	public static String appSession()
	{
		// Built from the application's static fields, in the same form that session returns.
		return "uid=" + XiehouApplication.uid + "; e=" + XiehouApplication.e;
	}

	/** The user id a session cookie names. */
	public static int uid(String session)
	{
		// For example, "uid=42; e=ab" gives 42. Without uid the string stays unchanged and
		// parseInt throws.
		return Integer.parseInt(session.replaceAll(".*uid=(\\d+).*", "$1"));
	}

	/** A request to the stand-in server as session's user, with form pairs (name, value, ...); returns the body. */
	public static String call(String session, String method, String path, String... form) throws Exception
	{
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
		{
			// Values are URL-encoded but names are not; for example, ("t", "a b") gives t=a+b. An
			// odd number of form arguments throws.
			body.append(i > 0 ? "&" : "").append(form[i]).append('=').append(java.net.URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Cookie", session);
		// With no form pairs, no body is written.
		if (form.length > 0)
		{
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream())
			{
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// An HTTP error status throws here instead of returning the body.
		try (InputStream in = c.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Adds a picture (a file's bytes) to session's user's photos, as the album upload does; returns its URL. */
	public static String upload(String session, byte[] picture) throws Exception
	{
		String boundary = "----ui" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + "i/user/file").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", session);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream())
		{
			// A form field c set to 0 comes before the picture part.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"c\"\r\n\r\n0\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"media\"; filename=\"p.png\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(picture);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream())
		{
			// The URL is the "p" member of the JSON reply.
			return new org.json.JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("p");
		}
	}
}
