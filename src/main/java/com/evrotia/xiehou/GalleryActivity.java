/*
 * Pages through a list of image URLs or paths in a ViewFlow, starting at the one the caller chose.
 * initData reads the title, the "Large" flag, the current image and the "Images" list from the
 * intent, finds the start index, sets up the adapter and writes the "n/total" label, which the
 * switch listener keeps up to date. It runs no task, and its task and broadcast hooks do nothing.
 */
package com.evrotia.xiehou;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.base.adapter.GalleryAdapter;
import com.evrotia.base.ui.XiehouBaseActivity;
import com.evrotia.base.widget.ViewFlow;

import java.util.ArrayList;
import java.util.Formatter;

public class GalleryActivity extends XiehouBaseActivity {
	private static final String TAG = GalleryActivity.class.getSimpleName();

	private ProgressBar progressLoading;
	private ViewFlow flowGallery;
	private TextView txtGalleryPage;

	private ArrayList<String> images = new ArrayList<String>();
	/**
	 * Image to open at; it is matched by exact string equality against the list.
	 */
	private String currentImage = "";

	private GalleryAdapter adapter;

	/**
	 * Start index; it stays 0 when currentImage is empty or not found.
	 */
	private int iCurrent = 0;

	@Override
	protected void showLoading(boolean isShow) {
		if (progressLoading != null)
			progressLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	private GestureDetector detector;
	private static final float FLING_MIN_DISTANCE = 100;
	private static final float FLING_MIN_VELOCITY = 200;

	@Override
	protected int getLayoutId() {
		return R.layout.gallery;
	}

	@Override
	protected void initWindow() {
		progressLoading = (ProgressBar) findViewById(R.id.in_loading);
		flowGallery = (ViewFlow) findViewById(R.id.flowGallery);
		txtGalleryPage = (TextView) findViewById(R.id.txtGalleryPage);
	}

	@Override
	protected void setListen() {
		flowGallery.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			public void onSwitched(View view, int position) {
				// position counts from zero while the label counts from one: position 2 of 5
				// images shows "3/5".
				txtGalleryPage.setText(new Formatter().format("%s/%s", position + 1, adapter.getCount()).toString());
			}
		});
	}

	@Override
	protected void initData() {
		btnTopBack.setVisibility(View.VISIBLE);

		txtTopTitle.setText(getIntent().getStringExtra("UserName"));
		txtTopTitle.setVisibility(View.VISIBLE);

		boolean isLarge = getIntent().getExtras().getBoolean("Large", false);

		currentImage = getIntent().getStringExtra("CurrentImage");
		images.clear();
		// The list is cleared first so images are not duplicated if initData runs again; the extra
		// has to be an ArrayList of strings.
		images.addAll((ArrayList<String>) getIntent().getSerializableExtra("Images"));

		// The first matching entry wins, so with duplicate entries the earliest index is used.
		for (int i = 0; i < images.size(); i++) {
			if (!TextUtils.isEmpty(currentImage)) {
				if (currentImage.equals(images.get(i))) {
					iCurrent = i;
					break;
				}
			}
		}

		adapter = new GalleryAdapter(getInstance(), images, isLarge);
		flowGallery.setAdapter(adapter);

		flowGallery.setSelection(iCurrent);
		// Written here because setSelection may not fire the switch listener for the first page.
		txtGalleryPage.setText(new Formatter().format("%s/%s", iCurrent + 1, adapter.getCount()).toString());
	}

	@Override
	protected String getAction() {
		return "android.intent.action.GalleryActivity";
	}

	@Override
	protected boolean waitingTask() {
		return false;
	}

	@Override
	protected void cancelTask() {

	}

	@Override
	protected void doTask() {

	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void doReceive(Intent intent) {

	}
}
