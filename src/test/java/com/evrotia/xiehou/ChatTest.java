package com.evrotia.xiehou;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;

import com.evrotia.TestServer;
import com.evrotia.Ui;

@RunWith(RobolectricTestRunner.class)
public class ChatTest
{
	@Before
	public void server()
	{
		TestServer.start();
	}

	@Test
	public void scratch() throws Exception
	{
		org.robolectric.shadows.ShadowLog.stream = System.out;
		String a = Ui.account("甲甲", 0);
		Activity main = Ui.login(a, "secret1");
		Intent s = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		System.out.println("SERVICE " + s);
		Ui.idle(3000);
		System.out.println("SYS " + android.app.ActivityThread.currentActivityThread().getSystemContext());
		((android.app.ActivityGroup) main).getLocalActivityManager().startActivity("x", new Intent(main, ChatActivity.class));
		Ui.idle(1000);
		System.out.println("CHAT " + ((android.app.ActivityGroup) main).getLocalActivityManager().getActivity("ChatActivity_0"));
	}
}
