/*
 * Renders chat messages as list rows, one ChatUserInfo.ChatInfo per row. getView compares the
 * message's user id with the current user from XiehouApplication.mApi to choose between the
 * own-message and other-sender layouts. It then fills the row by message type: HTML text with face
 * images resolved through imgGetter, a picture that opens GalleryActivity, a voice clip toggled
 * through Commond audio play and stop, or a location shown as a static map that opens
 * LocationActivity. Every type also gets time, status, distance and avatar, taken from the current
 * user or from the sender fetched from ChatRoomService.DAL.
 */
package com.evrotia.base.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.api.ICallback;
import com.evrotia.base.api.IImageCache;
import com.evrotia.base.app.Callbacker;
import com.evrotia.base.app.Commond;
import com.evrotia.base.app.SimpleImageLoader;
import com.evrotia.base.bll.ChatRoomService;
import com.evrotia.base.bll.RuntimeService;
import com.evrotia.base.entity.ChatUserInfo;
import com.evrotia.base.entity.User;
import com.evrotia.base.logging.YTLog;
import com.evrotia.base.ui.BaseActivity;
import com.evrotia.base.util.StringUtils;
import com.evrotia.xiehou.GalleryActivity;
import com.evrotia.xiehou.LocationActivity;
import com.weibo.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.json.JSONObject;

public class ChattingAdapter extends BaseArrayAdapter<ChatUserInfo.ChatInfo>  {
	
	private static final String TAG = ChattingAdapter.class.getSimpleName();
	private static List<ViewHolder> mListHolder;
	
	public ChattingAdapter(BaseActivity context, List<ChatUserInfo.ChatInfo> infos) {
		super(context, infos);
		mListHolder = new ArrayList<ViewHolder>();
		mListHolder.add(new ViewHolder());
		mListHolder.add(new ViewHolder());
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			}
		}
	};
	
	/**
	 * Resolves each img source found by Html.fromHtml. A numeric source is taken as a drawable
	 * resource id and bounded to its intrinsic size. A non-numeric source makes parseInt throw,
	 * and the inner catch then passes the string to SimpleImageLoader.display; a failed resource
	 * lookup takes the same path. A null or empty source, or an exception from the loader, yields
	 * null.
	 */
	private Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {
	            if (!TextUtils.isEmpty(source)) {
		            try {
		            	int resId = Integer.parseInt(source);
		                drawable = mContext.getResources().getDrawable(resId);
		                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());		
		            } catch (Exception ex) {
		            	drawable = SimpleImageLoader.display(source);
		            }
	            }
            } catch (Exception ex) {
            	YTLog.error(TAG, "ex:" + ex);
            }
            return drawable;
        }
    };

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// view stays null until a layout is inflated, so an exception before that point, such as
		// from getItem or a null current user, makes getView return null.
		View view = null;
		try {
			final ChatUserInfo.ChatInfo info = getItem(position);
			final User my = XiehouApplication.mApi.getCurrentUser();
			ChatUserInfo.UserInfo sender = new ChatUserInfo.UserInfo();
			final boolean isMy = info.getUserId() == my.getId();
			// Only other senders are looked up. For own messages sender stays an empty
			// UserInfo and is never read.
			if (!isMy) {
				sender = ChatRoomService.DAL.getChatUserInfo(info.getUserId()).getUser();;
			}
			// convertView is ignored: a fresh view and holder are made on every call, so no
			// visibility, tag or click listener from an earlier row carries over, and the two
			// layouts never get mixed up.
			final ViewHolder holder = new ViewHolder();
			if (isMy) {
				view = mInflater.inflate(R.layout.chatting_item_myself, parent, false);
			} else {
				view = mInflater.inflate(R.layout.chatting_item_yourself, parent, false);
			}
			holder.imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
			holder.imgContent = (ImageView) view.findViewById(R.id.imgContent);
			holder.imgSpeak = (ImageView) view.findViewById(R.id.imgSpeak);
			holder.imgMap = (ImageView) view.findViewById(R.id.imgMap);
			holder.txtTime = (TextView) view.findViewById(R.id.txtTime);
			holder.txtDistance = (TextView) view.findViewById(R.id.txtDistance);
			holder.txtContent = (TextView) view.findViewById(R.id.txtContent);
			holder.txtStatus = (TextView) view.findViewById(R.id.txtStatus);
			holder.layoutProp = (LinearLayout) view.findViewById(R.id.layoutProp);
			view.setTag(holder);
			
			// A new SimpleDateFormat per row, in the default locale, shows month/day and 24-hour
			// time with no year.
			holder.txtTime.setText(new SimpleDateFormat("MM/dd HH:mm:ss").format(info.getTime()));
			// Types 0 to 3 each set up one content view; any other type shows only the time,
			// status, distance and photo filled in below.
			switch (info.getType()) {
				case 0: {
					// The content is rewritten by StringUtils.formatFaceHtml and then parsed as
					// HTML; every img source in it goes through imgGetter.
					holder.txtContent.setText(Html.fromHtml(StringUtils.formatFaceHtml(info.getContent()), imgGetter, null));
					holder.txtContent.setVisibility(View.VISIBLE);
					break;
				}
				case 1:	{
					// An empty image URL leaves the image view as inflated and adds no click
					// listener.
					if (!TextUtils.isEmpty(info.getContent())) {
						SimpleImageLoader.display(mContext, holder.imgContent, info.getContent());
						holder.imgContent.setVisibility(View.VISIBLE);
						// A tap opens GalleryActivity with a one-element list that holds this
						// image as both the current and the only image, with Large set to false.
						holder.layoutProp.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ArrayList<String> images = new ArrayList<String>();
								images.add(info.getContent());
								Intent intent = new Intent();
								intent.setClass(mContext, GalleryActivity.class);
								intent.putExtra("UserName", "图片浏览");
								intent.putExtra("CurrentImage", info.getContent());
								intent.putExtra("Images", images);
								intent.putExtra("Large", false);
								mContext.startActivity(intent);
							}
						});
					}
					break;
				}
				case 2: {
					// Tag on the speak icon: 2 = stopped, 1 = playing
					holder.imgSpeak.setVisibility(View.VISIBLE);
					holder.imgSpeak.setTag(Integer.valueOf(2));
					// The speak icon's background in both layouts must be an AnimationDrawable, or
					// this cast throws and the row is left unfinished.
					final AnimationDrawable amin = (AnimationDrawable) holder.imgSpeak.getBackground();
					holder.layoutProp.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An empty clip URI makes the tap do nothing and leaves the tag and
							// animation unchanged.
							if (!TextUtils.isEmpty(info.getContent())) {
								Callbacker callback = new Callbacker();
								// takeAudioPlay reports through this callback; when the first
								// parameter passes Commond.isHasParams as a Boolean and is true,
								// the row goes back to the stopped state.
								callback.setOnCallback(new ICallback() {
									@Override
									public void call(final Object... params) {
										if (Commond.isHasParams(Boolean.class, params)) {
											boolean stoped = (Boolean) params[0];
											if (stoped) {
												holder.imgSpeak.setTag(Integer.valueOf(2));
												amin.stop();
												// Back to the first frame of the same drawable, so the
												// next tap animates the icon that is shown.
												amin.selectDrawable(0);
											}
										}
									}
								});
								// Stopped (2): start the animation, mark the row playing, then
								// play the content parsed as a URI. Playing (1): stop and rewind
								// the animation, mark the row stopped and call takeAudioStop,
								// which is given no clip.
								if ((Integer) holder.imgSpeak.getTag() == 2) {
									amin.start();
									holder.imgSpeak.setTag(Integer.valueOf(1));
									Commond.takeAudioPlay(mContext, Uri.parse(info.getContent()), callback);
								} else {
									amin.stop();
									amin.selectDrawable(0);
									holder.imgSpeak.setTag(Integer.valueOf(2));
									Commond.takeAudioStop();
								}
							}
						}
					});
					break;
				}
				case 3: {
					holder.imgMap.setVisibility(View.VISIBLE);
					try	{
						// The content "positioning" shows the map icon with no image and no click
						// listener. Any other content must be JSON; a parse error is caught just
						// below, so the rest of the row is still filled.
						if (!"positioning".equals(info.getContent())) {
							JSONObject json = new JSONObject(info.getContent());
							// "y" is read as latitude and "x" as longitude, each 0 when missing.
							// For {"x":2.5,"y":1.5}, %s writes each double with Double.toString,
							// giving markers=1.5,2.5 in any locale.
							final double lat = json.optDouble("y", 0);
							final double lng = json.optDouble("x", 0);
							String urlMap =  new Formatter().format("http://maps.google.com/maps/api/staticmap?sensor=false&zoom=15&format=jpg&size=250x200&maptype=roadmap&markers=%s,%s", lat, lng)
																						.toString();
							SimpleImageLoader.display(mContext, holder.imgMap, urlMap);
							holder.layoutProp.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(mContext, LocationActivity.class);
									intent.putExtra("lat", lat);
									intent.putExtra("lng", lng);
									mContext.startActivity(intent);
								}
							});
						}
					} catch (Exception ex) {
						YTLog.error(TAG, "ex:", ex);
					}
					break;
				}
			}
			
			ChatRoomService.BLL.getStatStr(info.getStatus());
			// The status text and its background both come from ChatRoomService.BLL, chosen by the
			// message's status code.
			holder.txtStatus.setText(ChatRoomService.BLL.getStatStr(info.getStatus()));
			holder.txtStatus.setBackgroundDrawable(ChatRoomService.BLL.getStatStyle(info.getStatus()));
			// Own messages take distance and avatar from the current user's location and image
			// field. Other messages use the sender fetched above and read its photo field instead.
			if (isMy) {
				holder.txtDistance.setText(RuntimeService.getInstance().getDistance(my.getLat(), my.getLng()));
				if (!TextUtils.isEmpty(my.getImage())) {
					SimpleImageLoader.display(mContext, holder.imgPhoto, Commond.imageSmaller(my.getImage()));
				} else {
					holder.imgPhoto.setImageBitmap(IImageCache.mDefaultBitmap);
				}
			} else {
				holder.txtDistance.setText(RuntimeService.getInstance().getDistance(sender.getLat(), sender.getLng()));
				if (!TextUtils.isEmpty(sender.getPhoto())) {
					SimpleImageLoader.display(mContext, holder.imgPhoto, Commond.imageSmaller(sender.getPhoto()));
				} else {
					holder.imgPhoto.setImageBitmap(IImageCache.mDefaultBitmap);
				}
			}
			
			return view;
		} catch (Exception ex) {
			// Any failure while building the row is logged, and the row built so far is returned.
			YTLog.error(TAG, "getView", ex);
		}
		return view;
	}
	
	/**
	 * Views of one row, stored as the row's tag; a new holder is filled on every getView call.
	 */
	private static class ViewHolder {
		public ImageView imgPhoto;
		public ImageView imgContent;
		public ImageView imgSpeak;
		public ImageView imgMap;
		public TextView txtTime;
		public TextView txtDistance;
		public TextView txtContent;
		public TextView txtStatus;
		public LinearLayout layoutProp;
	}
}
