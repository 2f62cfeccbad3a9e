/*
 * Checks the profile tab and the editors it opens against the test server, comparing the screens
 * with the user record that me() fetches. @Before makes a fresh account and session. open() logs
 * in, switches to the fourth tab and waits until the photo grid has an adapter. After that, grid()
 * and photos() read the photos in grid order, with the add tile last. Editors started from the tab
 * hand their results back through result() and back(), which route them to the tab inside the main
 * screen's ActivityGroup. photoMenu() drives the dialog each photo opens.
 */
package com.evrotia.xiehou;

import static com.evrotia.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.evrotia.TestServer;
import com.evrotia.Ui;
import com.evrotia.base.util.StringUtils;

/** The fourth tab, my profile, and the screens it opens: the text and birthday editors, the Weibo binding, my photos. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest
{
	private String account, session;
	private Activity main;
	private MyInfoActivity info;

	@Before
	public void server() throws Exception
	{
		TestServer.start();
		account = Ui.account("小雨", 1);
		session = Ui.session(account);
	}

	/** Logs in and opens the fourth tab once it shows the profile. */
	private void open()
	{
		main = Ui.login(account, "secret1");
		main.findViewById(R.id.rdPerson).performClick();
		// Children of the ActivityGroup are found by id; result() delivers results to this same
		// id, MyInfoActivity_0.
		info = (MyInfoActivity) ((ActivityGroup) main).getLocalActivityManager().getActivity("MyInfoActivity_0");
		// The grid gets its adapter once the profile has loaded, so the photo helpers work only
		// after this wait.
		Ui.waitFor(() -> grid().getAdapter() != null);
	}

	private GridView grid()
	{
		return (GridView) info.findViewById(R.id.grdImages);
	}

	private List<String> photos()
	{
		List<String> l = new ArrayList<>();
		// Reads the adapter afresh at each step, so the list reflects the grid at call time; the
		// add tile appears as the string addpic.
		for (int i = 0; i < grid().getAdapter().getCount(); i++)
		{
			l.add((String) grid().getAdapter().getItem(i));
		}
		return l;
	}

	private JSONObject me() throws Exception
	{
		// Fetches the record as the server now holds it, using this test's session, so assertions
		// see what was stored rather than what the screen shows.
		return new JSONObject(Ui.call(session, "GET", "i/user/info/" + Ui.uid(session)));
	}

	/**
	 * Hands a result for the request to the tab that made it, as Android does for a child of an ActivityGroup: the main
	 * screen's dispatchActivityResult with the child's id (Robolectric's receiveResult names no child and calls the
	 * method's form that ActivityGroup does not override).
	 */
	private void result(Intent request, int code, Intent data)
	{
		ShadowActivity.IntentForResult started;
		do
		{
			// Drains started-for-result entries until one matches the request under filterEquals.
			// That match compares action, data, type, class and categories but not extras, so
			// activities started before it are skipped.
			started = shadowOf(main).getNextStartedActivityForResult();
		} while (!started.intent.filterEquals(request));
		// Calls Activity's private dispatchActivityResult by reflection with the child's id first,
		// the path the platform takes for a child of an ActivityGroup. Its parameter list includes
		// ComponentCaller, so it matches the platform level that has that form.
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult", from(String.class, "MyInfoActivity_0"),
				from(int.class, started.requestCode), from(int.class, code), from(Intent.class, data),
				from(android.app.ComponentCaller.class, null), from(String.class, "ACTIVITY_RESULT"));
	}

	/** Hands what a finished screen set as its result to the tab that started it. */
	private void back(Activity screen)
	{
		// Waits until the screen finishes, then passes on the result code and data its shadow
		// holds, matched by the screen's own starting intent.
		Ui.waitFor(screen::isFinishing);
		result(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Taps a photo of the grid and picks an entry of the "图片设置" dialog. */
	private void photoMenu(String photo, int which)
	{
		// The click position is the photo's index in the grid. which is the dialog item: the tests
		// below use 0 to set the avatar and 1 to delete.
		grid().performItemClick(null, photos().indexOf(photo), 0);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("图片设置", shadowOf(d).getTitle().toString());
		shadowOf(d).clickOnItem(which);
	}

	@Test
	public void showsMyProfile() throws Exception
	{
		// The profile is written before open(), so the tab's first load already carries these
		// values.
		Ui.call(session, "PUT", "i/user/update", "sign", "爱旅行", "profession", "设计师", "company", "广州某公司", "school", "中山大学",
				"frequentPlace", "天河公园", "site", "http://example.org/xy");
		open();
		assertEquals("小雨", text(info, R.id.txtNickName));
		// The account was made with sex 1, shown as 女 with the woman icon. Favor was never set, so
		// it reads 未填写; 1990-01-01 is the birthday the account starts with.
		assertEquals("女", text(info, R.id.txtSex));
		assertEquals(R.drawable.sex_woman, shadowOf(((ImageView) info.findViewById(R.id.imgSex)).getDrawable()).getCreatedFromResId());
		assertEquals("爱旅行", text(info, R.id.txtSign));
		assertEquals("1990-01-01", text(info, R.id.txtBirthday));
		assertEquals("未填写", text(info, R.id.txtFavor));
		assertEquals("设计师", text(info, R.id.txtProfession));
		assertEquals("广州某公司", text(info, R.id.txtCompany));
		assertEquals("中山大学", text(info, R.id.txtSchool));
		assertEquals("天河公园", text(info, R.id.txtFrequentPlace));
		assertEquals("http://example.org/xy", text(info, R.id.txtSite));
		// The expected register time is the stored millisecond value, formatted by
		// StringUtils.formatDate.
		assertEquals(StringUtils.formatDate(new java.util.Date(me().getLong("registerTime"))), text(info, R.id.txtRegisterTime));
		assertEquals("未填写", text(info, R.id.txtSina));
		assertEquals("绑定", text(info, R.id.btnBindSina));
		// A new account has one photo, its avatar, and the grid appends the add tile after it.
		assertEquals(List.of(me().getString("image"), "addpic"), photos());
	}

	@Test
	public void editsATextField() throws Exception
	{
		open();
		info.findViewById(R.id.layoutFavor).performClick();
		MyInfoEditorActivity editor = Ui.next(MyInfoEditorActivity.class);
		assertEquals("修改爱好", text(editor, R.id.txtTopTitle));
		assertEquals("", text(editor, R.id.etMyinfo));
		((EditText) editor.findViewById(R.id.etMyinfo)).setText(" 爬山 ");
		editor.findViewById(R.id.btnTopRight).performClick();
		back(editor);
		assertEquals("爬山", text(info, R.id.txtFavor));
		assertEquals("爬山", me().getString("favor"));
	}

	/** A field the server keeps no value of is refused: the editor says so and stays open with the text. */
	@Test
	public void refusedSaveSaysSo() throws Exception
	{
		// Built directly with extras rather than from the tab. infoKey names the field to save,
		// here qq, which the server keeps no value of; the login first gives the request a
		// session.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyInfoEditorActivity.class).putExtra("infoKey", "qq")
				.putExtra("infoName", "未填写");
		Ui.login(account, "secret1");
		MyInfoEditorActivity editor = Robolectric.buildActivity(MyInfoEditorActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.etMyinfo)).setText("12345");
		editor.findViewById(R.id.btnTopRight).performClick();
		Ui.waitToast("修改失败");
		// On refusal the editor stays open and keeps the typed text.
		assertFalse(editor.isFinishing());
		assertEquals("12345", text(editor, R.id.etMyinfo));
	}

	@Test
	public void editsTheBirthday() throws Exception
	{
		open();
		info.findViewById(R.id.layoutBirthday).performClick();
		MyInfoDayActivity day = Ui.next(MyInfoDayActivity.class);
		assertEquals("修改生日", text(day, R.id.txtTopTitle));
		DatePicker picker = (DatePicker) day.findViewById(R.id.dateMyInfo);
		assertEquals(1990, picker.getYear());
		// DatePicker months count from 0, so 4 is May. The screen then shows 1995-5-7 without
		// padding, while the stored date formats as 1995-05-07.
		picker.updateDate(1995, 4, 7);
		day.findViewById(R.id.btnTopRight).performClick();
		back(day);
		assertEquals("1995-5-7", text(info, R.id.txtBirthday));
		assertEquals("1995-05-07", StringUtils.formatDate(new java.util.Date(me().getLong("birthday"))));
	}

	@Test
	public void bindsAndUnbindsSinaWeibo() throws Exception
	{
		open();
		info.findViewById(R.id.btnBindSina).performClick();
		MyInfoSinaActivity sina = Ui.next(MyInfoSinaActivity.class);
		assertEquals("新浪微博", text(sina, R.id.txtTopTitle));
		((EditText) sina.findViewById(R.id.etSinaAccount)).setText("xiaoyu2012");
		((EditText) sina.findViewById(R.id.etSinaPassword)).setText("weibo123");
		sina.findViewById(R.id.btnTopRight).performClick();
		Ui.waitToast("微博绑定成功");
		back(sina);
		assertEquals("xiaoyu2012", text(info, R.id.txtSina));
		// After binding, the screen shows the Weibo account name and the server record holds an id
		// for it.
		assertEquals("1801000001", me().getString("sinaId"));

		info.findViewById(R.id.btnBindSina).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否确认取消绑定？", shadowOf(confirm).getMessage().toString());
		// Tapping the button of a bound account asks for confirmation. On yes, both sina and
		// sinaId are cleared on the server and the button reads 绑定 again.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.waitToast("新浪微博取消绑定成功");
		assertEquals("未填写", text(info, R.id.txtSina));
		assertEquals("绑定", text(info, R.id.btnBindSina));
		assertEquals("", me().getString("sina"));
		assertEquals("", me().getString("sinaId"));
	}

	@Test
	public void wrongWeiboPasswordSaysSo() throws Exception
	{
		open();
		info.findViewById(R.id.btnBindSina).performClick();
		MyInfoSinaActivity sina = Ui.next(MyInfoSinaActivity.class);
		((EditText) sina.findViewById(R.id.etSinaAccount)).setText("xiaoyu2012");
		((EditText) sina.findViewById(R.id.etSinaPassword)).setText("weibo456");
		sina.findViewById(R.id.btnTopRight).performClick();
		// weibo456 is not the password accepted in the binding test, so the bind is refused, the
		// screen stays open and no id is stored.
		Ui.waitToast("账号或者密码错误");
		assertFalse(sina.isFinishing());
		assertEquals("", me().getString("sinaId"));
	}

	/**
	 * Gallery → PictureCutActivity: the picture the gallery hands back (a MediaStore entry whose file is a real picture) is
	 * uploaded and cut, and joins the grid before the add tile.
	 */
	@Test
	public void addsAPhoto() throws Exception
	{
		open();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.jpg");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserts a MediaStore entry and reads back its DATA path, then writes an 80×60 JPEG at
		// that path, so the uri handed back as the gallery's answer points at a decodable picture.
		Uri uri = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor c = info.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToNext();
		File picture = new File(c.getString(0));
		picture.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", picture);

		grid().performItemClick(null, photos().indexOf("addpic"), 0);
		Intent chooser = Ui.peek();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Removes the chooser from the application's queue of started activities, since no real
		// chooser answers; result() then plays the gallery's reply.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the chooser, answered here
		result(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		PictureCutActivity cut = Ui.next(PictureCutActivity.class);
		cut.findViewById(R.id.btnTopRight).performClick();
		back(cut);
		assertEquals("上传头像成功", Ui.toast());
		JSONArray stored = me().getJSONArray("images");
		// images keeps the old avatar at index 0 and the new upload at index 1, and the grid lists
		// them in that order before the add tile.
		assertEquals(List.of(stored.getString(0), stored.getString(1), "addpic"), photos());
		// The thumbnail is the stored name with _s before .jpg, and it is 60×60 even though the
		// picture was 80×60.
		BufferedImage thumb = ImageIO.read(new URL(stored.getString(1).replace(".jpg", "_s.jpg")));
		assertEquals(60, thumb.getWidth());
		assertEquals(60, thumb.getHeight());
	}

	/** Set as avatar moves the photo first; a photo is deleted; the last one cannot be. */
	@Test
	public void setsAvatarAndDeletesPhotos() throws Exception
	{
		String first = me().getString("image");
		// A second photo, taken from one of the app's drawables, is uploaded before open(), so the
		// grid starts with the avatar, this photo and the add tile.
		String second = Ui.upload(session, java.nio.file.Files.readAllBytes(new File("src/main/res/drawable/pic_add.png").toPath()));
		open();
		assertEquals(List.of(first, second, "addpic"), photos());

		photoMenu(second, 0);
		// Setting the avatar moves the photo to the front of the grid and makes it the record's
		// image.
		Ui.waitFor(() -> photos().get(0).equals(second));
		assertEquals(List.of(second, first, "addpic"), photos());
		assertEquals(second, me().getString("image"));

		photoMenu(first, 1);
		Ui.waitToast("成功删除了图片");
		assertEquals(List.of(second, "addpic"), photos());

		// Deleting the only photo is refused at once with a toast; after an idle, the grid still
		// has it and the server record still holds one image.
		photoMenu(second, 1);
		assertEquals("最后一张图片不能删除", Ui.toast());
		Ui.idle(300);
		assertEquals(List.of(second, "addpic"), photos());
		assertEquals(1, me().getJSONArray("images").length());
	}
}
