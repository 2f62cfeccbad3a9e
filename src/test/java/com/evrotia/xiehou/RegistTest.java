/*
 * Walks the three registration steps and the picture cut under Robolectric against the test
 * server. The Media provider, registered under the authority media before each test, answers the
 * screens' media store requests. Its query returns the static path for any Uri, so a test sets
 * Media.path before sending a gallery result, and null makes the pick come back without a file.
 * The full walk moves from step to step with Ui.next after each step's button. The other tests
 * build one screen alone from a Regist passed as the account or person extra.
 */
package com.evrotia.xiehou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrotia.TestServer;
import com.evrotia.Ui;
import com.evrotia.base.XiehouApplication;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.Regist;
import com.evrotia.base.entity.User;
import com.evrotia.base.util.FileUtils;

/** Registration: account, person, picture, cut. */
@RunWith(RobolectricTestRunner.class)
public class RegistTest
{
	/**
	 * The device's media store, as far as these screens ask it: a gallery picture's content Uri gives the file's path in
	 * the DATA column (none while path is null, as a cloud provider's), and a file handed to the camera is scanned to its
	 * own Uri.
	 */
	public static class Media extends ContentProvider
	{
		/**
		 * Static because Robolectric, not the test, builds the provider; each test sets it before
		 * delivering a gallery result.
		 */
		static String path;

		public boolean onCreate()
		{
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras)
		{
			Bundle out = new Bundle();
			// Answers any method name with a file Uri for the path in arg, under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// The columns are those asked for, and the row gives the path first and a display name
			// second. A projection of any other length than two makes addRow throw. A null path
			// gives a null first column and the name cloud.jpg.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path, path == null ? "cloud.jpg" : new File(path).getName() });
			return cursor;
		}

		public String getType(Uri uri)
		{
			// Every Uri is reported as JPEG.
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values)
		{
			// Writes are not supported: insert gives no Uri, and delete and update change nothing.
			return null;
		}

		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	@Before
	public void setUp()
	{
		TestServer.start();
		Robolectric.buildContentProvider(Media.class).create("media");
		// Nobody is logged in at the start; the full registration later checks that these become
		// the new user's id and key.
		XiehouApplication.uid = 0;
		XiehouApplication.e = "";
	}

	/** A 300 x 200 photo, red on the left half, blue on the right. */
	private static File photo(String path) throws Exception
	{
		// The two halves let later checks tell orientation: a quarter turn clockwise moves the red
		// left half to the top.
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 150, 200);
		g.setColor(Color.BLUE);
		g.fillRect(150, 0, 150, 200);
		g.dispose();
		File file = new File(path);
		// Creates missing folders, such as DCIM under the cache directory.
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
		return file;
	}

	private static String account()
	{
		// Base 36 of nanoTime, prefixed with r so the name is never all digits, which step 1
		// refuses. For example, nanoTime 123456789 gives r21i3v9. A new value each call keeps
		// repeated runs off taken names.
		return "r" + Long.toString(System.nanoTime(), 36);
	}

	/** Leaves the account field, which checks the account. */
	private static void leaveAccount(Activity screen)
	{
		// The account check runs when the account field loses focus, so focus is moved from it to
		// the password field.
		screen.findViewById(R.id.etAccount).requestFocus();
		screen.findViewById(R.id.etPassword).requestFocus();
	}

	private static void touch(Activity screen, int action, float x, float y)
	{
		// Sent through the activity, so the cut receives it at screen coordinates x, y; both times
		// are zero.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Job: a new account: a free account name, a password, nickname, sex and birthday, a gallery photo whose square is
	 * moved and turned both ways; finishing registers (and logs in), cuts the square, keeps the profile and opens the main
	 * screen.
	 */
	@Test
	public void registersThroughAllSteps() throws Exception
	{
		String account = account();
		RegistAccountActivity step1 = Robolectric.buildActivity(RegistAccountActivity.class).setup().get();
		((EditText) step1.findViewById(R.id.etAccount)).setText(account);
		leaveAccount(step1);
		TextView check = (TextView) step1.findViewById(R.id.txtCheckAccount);
		// A green √ marks a free account; the check answers from the server, so it is waited for.
		Ui.waitFor(() -> "√".equals(check.getText().toString()));
		assertEquals(step1.getResources().getColor(R.color.green), check.getCurrentTextColor());
		((EditText) step1.findViewById(R.id.etPassword)).setText("secret1");
		step1.findViewById(R.id.btnStep1).performClick();

		RegistPersonActivity step2 = Ui.next(RegistPersonActivity.class);
		((EditText) step2.findViewById(R.id.etName)).setText("新人");
		((RadioButton) step2.findViewById(R.id.rdWoman)).setChecked(true);
		step2.findViewById(R.id.txtBrithday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 4 is May and the field shows 1990-05-07.
		picker.updateDate(1990, 4, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle(10);
		assertEquals("1990-05-07", ((TextView) step2.findViewById(R.id.txtBrithday)).getText().toString());
		step2.findViewById(R.id.btnStep2).performClick();

		RegistPictureActivity step3 = Ui.next(RegistPictureActivity.class);
		step3.findViewById(R.id.btnTakePhoto).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(step3).getNextStartedActivityForResult();
		assertEquals(1, gallery.requestCode);
		assertEquals(gallery.intent, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Intent pick = (Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The path is set before the result, since the screen asks Media for it when the result
		// arrives.
		Media.path = photo(RuntimeEnvironment.getApplication().getCacheDir() + "/DCIM/photo.jpg").getPath();
		// Media answers this content Uri whatever its id.
		shadowOf(step3).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		PictureCutActivity cut = Ui.next(PictureCutActivity.class);
		ImageView picture = (ImageView) cut.findViewById(R.id.imgPicture);
		View square = cut.findViewById(R.id.layoutCut);
		// On the 300 x 200 photo the square starts 200 pixels wide.
		assertEquals(200, square.getLayoutParams().width);
		// the square follows the finger, kept inside the picture
		touch(cut, MotionEvent.ACTION_DOWN, 280, 20);
		touch(cut, MotionEvent.ACTION_UP, 290, 10);
		assertEquals(100, ((AbsoluteLayout.LayoutParams) square.getLayoutParams()).x);
		// A right turn makes the picture 300 high and a left turn brings it back to 200. A final
		// right turn leaves it 200 wide, with the square reset to 0,0 and still 200 wide.
		cut.findViewById(R.id.imgRolatRight).performClick();
		assertEquals(300, picture.getMeasuredHeight());
		cut.findViewById(R.id.imgRolatLeft).performClick();
		assertEquals(200, picture.getMeasuredHeight());
		cut.findViewById(R.id.imgRolatRight).performClick();
		assertEquals(200, picture.getMeasuredWidth());
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) square.getLayoutParams();
		assertEquals(0, at.x);
		assertEquals(0, at.y);
		assertEquals(200, at.width);
		Button done = (Button) cut.findViewById(R.id.btnTopRight);
		assertEquals("完成", done.getText().toString());
		// Done registers, logs in, uploads the cut square and opens the main screen.
		done.performClick();

		Ui.waitToast("注册成功");
		// The main screen's intent can come after the toast, so it is waited for.
		Ui.waitFor(() -> Ui.peek() != null);
		assertEquals(MainActivity.class.getName(), Ui.peek().getComponent().getClassName());
		assertTrue(cut.isFinishing());
		User me = null;
		// The stored user is found among the xiehou preferences by a key starting with
		// social_user_ whose value mentions the account. The 12-character prefix is cut off to
		// leave the id, so social_user_42 gives 42.
		for (Map.Entry<String, ?> kept : cut.getSharedPreferences("xiehou", 0).getAll().entrySet())
		{
			if (kept.getKey().startsWith("social_user_") && String.valueOf(kept.getValue()).contains(account))
			{
				me = RuntimeService.getInstance().getUser(Integer.parseInt(kept.getKey().substring(12)));
			}
		}
		assertEquals(account, me.getName());
		assertEquals("新人", me.getNickName());
		// Sex 1 is what choosing rdWoman stored.
		assertEquals(1, me.getSex());
		assertEquals("1990-05-07", new java.text.SimpleDateFormat("yyyy-MM-dd").format(me.getBirthday()));
		// the new user is logged in: its id and session key are the app's
		assertEquals(me.getId(), XiehouApplication.uid);
		assertTrue(XiehouApplication.e.length() > 0);
		// the avatar's small copy is the square shown, turned a quarter clockwise: the red left part on top
		String image = me.getImage();
		BufferedImage small;
		// The small copy's address puts _s before the extension, so .../a.jpg becomes .../a_s.jpg.
		try (InputStream in = new URL(image.substring(0, image.lastIndexOf('.')) + "_s" + image.substring(image.lastIndexOf('.'))).openStream())
		{
			small = ImageIO.read(in);
		}
		// The cut is 200 x 200. Red at y 50 and blue at y 180, both at x 100, show the red half on
		// top after the turn.
		assertEquals(200, small.getWidth());
		assertEquals(200, small.getHeight());
		assertTrue(new Color(small.getRGB(100, 50)).getRed() > 200);
		assertTrue(new Color(small.getRGB(100, 180)).getBlue() > 200);
	}

	/**
	 * Job: the camera's photo, written where the camera was asked to put it, goes to the cut as the registration's picture,
	 * also when the system ends the screen while the camera is in front and makes it again for the result.
	 */
	@Test
	public void cameraPhotoGoesToTheCut() throws Exception
	{
		Regist person = new Regist();
		person.setAccount(account());
		// The step is built alone, with one Regist passed as both extras.
		ActivityController<RegistPictureActivity> screen = Robolectric.buildActivity(RegistPictureActivity.class,
				new Intent().putExtra("account", person).putExtra("person", person)).setup();
		RegistPictureActivity step3 = screen.get();
		step3.findViewById(R.id.btnTakeCamera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(step3).getNextStartedActivityForResult();
		// The camera is asked for with code 2 and told to write into a file under
		// FileUtils.TEMP_FILE.
		assertEquals(2, camera.requestCode);
		Intent take = (Intent) camera.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		String path = ((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		assertTrue(path.startsWith(FileUtils.TEMP_FILE));
		// The photo is written where the camera was told to put it.
		photo(path);
		// recreate destroys the screen and builds it again, as the system may while the camera is
		// in front. The result below must still reach the cut, so the path has to survive
		// recreation.
		step3 = screen.recreate().get();
		// The camera returns no data intent; only the path the screen chose names the photo.
		shadowOf(step3).receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult cut = shadowOf(step3).getNextStartedActivityForResult();
		// The cut is started for a result with code 3 and receives the picture path and the
		// Regist.
		assertEquals(3, cut.requestCode);
		assertEquals(PictureCutActivity.class.getName(), cut.intent.getComponent().getClassName());
		assertEquals(path, cut.intent.getStringExtra("picture"));
		assertEquals(person.getAccount(), ((Regist) cut.intent.getSerializableExtra("person")).getAccount());
	}

	/** A gallery pick whose provider gives no file path opens no cut, and the screen stays. */
	@Test
	public void galleryPickWithoutAPathOpensNoCut()
	{
		Regist person = new Regist();
		person.setAccount(account());
		RegistPictureActivity step3 = Robolectric.buildActivity(RegistPictureActivity.class, new Intent().putExtra("person", person))
				.setup().get();
		step3.findViewById(R.id.btnTakePhoto).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(step3).getNextStartedActivityForResult();
		// A null path makes Media's DATA column null, so no cut is started and the screen stays
		// open.
		Media.path = null;
		shadowOf(step3).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		assertNull(shadowOf(step3).getNextStartedActivityForResult());
		assertFalse(step3.isFinishing());
	}

	/** An empty, all-digit, badly formed or taken account gets a red ×, and the next step stays closed. */
	@Test
	public void badOrTakenAccountsAreRefused()
	{
		RegistAccountActivity step1 = Robolectric.buildActivity(RegistAccountActivity.class).setup().get();
		EditText account = (EditText) step1.findViewById(R.id.etAccount);
		TextView check = (TextView) step1.findViewById(R.id.txtCheckAccount);
		// Each pair is an account and the toast it must give; ab_12 breaks the form with its
		// underscore.
		String[][] refused = { { "", "用户名不能为空" }, { "12345", "用户名不能为纯数字" }, { "ab_12", "用户名必须为5-16位字母和数字混合组成" } };
		for (String[] r : refused)
		{
			account.setText(r[0]);
			leaveAccount(step1);
			// These format checks answer at once, read with Ui.toast, while the taken-name check
			// below needs the server and is waited for.
			assertEquals(r[1], Ui.toast());
			assertEquals("×", check.getText().toString());
		}
		// lin2012 is a name the test server already has.
		account.setText("lin2012");
		leaveAccount(step1);
		Ui.waitToast("账号已存在");
		assertEquals("×", check.getText().toString());
		assertEquals(step1.getResources().getColor(R.color.red), check.getCurrentTextColor());
		((EditText) step1.findViewById(R.id.etPassword)).setText("secret1");
		// With the account refused, step 1 starts nothing, even after idling.
		step1.findViewById(R.id.btnStep1).performClick();
		Ui.idle(100);
		assertNull(Ui.peek());
	}

	/** With a free account, an empty or a Chinese password is refused; an account edited after its check is checked again, not forwarded. */
	@Test
	public void passwordMustBeGivenAndNotChinese()
	{
		RegistAccountActivity step1 = Robolectric.buildActivity(RegistAccountActivity.class).setup().get();
		((EditText) step1.findViewById(R.id.etAccount)).setText(account());
		leaveAccount(step1);
		TextView check = (TextView) step1.findViewById(R.id.txtCheckAccount);
		Ui.waitFor(() -> "√".equals(check.getText().toString()));
		// The empty password is refused before the Chinese one is checked.
		step1.findViewById(R.id.btnStep1).performClick();
		assertEquals("密码不能为空", Ui.toast());
		((EditText) step1.findViewById(R.id.etPassword)).setText("中文密码");
		step1.findViewById(R.id.btnStep1).performClick();
		assertEquals("密码必须为非中文", Ui.toast());
		assertNull(Ui.peek());

		((EditText) step1.findViewById(R.id.etPassword)).setText("secret1");
		EditText account = (EditText) step1.findViewById(R.id.etAccount);
		// Editing the account while it has focus drops the earlier √. The button then checks the
		// account again instead of going on, and the taken name is refused.
		account.requestFocus();
		account.setText("lin2012");
		step1.findViewById(R.id.btnStep1).performClick();
		assertNull(Ui.peek());
		Ui.waitToast("账号已存在");
		assertEquals("×", check.getText().toString());
	}

	/** Without a nickname the person step names the mistake and stays. */
	@Test
	public void nicknameIsNeeded()
	{
		Regist account = new Regist();
		account.setAccount(account());
		RegistPersonActivity step2 = Robolectric.buildActivity(RegistPersonActivity.class, new Intent().putExtra("account", account))
				.setup().get();
		// With no nickname typed, step 2 refuses at once and starts nothing.
		step2.findViewById(R.id.btnStep2).performClick();
		assertEquals("请输入正确的昵称", Ui.toast());
		assertNull(Ui.peek());
	}

	/** Opened without the earlier steps' data, the picture step says the data is incomplete. */
	@Test
	public void pictureStepWithoutTheEarlierSteps()
	{
		// Built with no extras at all.
		Robolectric.buildActivity(RegistPictureActivity.class).setup();
		assertEquals("您的注册资料不完整，请返回上一步重新操作", Ui.toast());
	}

	/** Finishing the cut without a picture asks for one and sends nothing. */
	@Test
	public void cutWithoutPictureAsksForOne()
	{
		Regist person = new Regist();
		person.setAccount(account());
		// No picture was chosen, so done gives a toast. No request is sent, and the loading
		// overlay never shows.
		PictureCutActivity cut = Robolectric.buildActivity(PictureCutActivity.class, new Intent().putExtra("person", person)).setup().get();
		cut.findViewById(R.id.btnTopRight).performClick();
		assertEquals("请上传头像", Ui.toast());
		Ui.idle(200);
		assertNull(Ui.peek());
		assertEquals(View.GONE, cut.findViewById(R.id.in_loading).getVisibility());
	}
}
