/*
 * Maps each request key to an endpoint description and merges caller POST parameters with that
 * endpoint's defaults. A static block fills urlMap once, when the class is first used, building
 * most addresses with the HttpClient taken from the application's api object, so that object must
 * exist before any method here runs. Each UrlAction holds a server address, an optional asset path
 * with sample response data, default POST pairs and the parameter names a caller may change. The
 * static getters look an entry up by key and delegate to it; getMergerPostParams combines an
 * entry's defaults and allowed names with the caller's pairs.
 */
package com.evrotia.base.util;

import android.text.TextUtils;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Commond;
import com.evrotia.base.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class UrlUtiles {

	/**
	 * Keys into urlMap; each of these constants gets an entry in the static block, and any other
	 * key makes the getters below throw NullPointerException because urlMap.get returns null.
	 */
	public static final String Url_UserToken = "userToken";
	public static final String Url_SinaWeibo = "sinaweibo";
	public static final String Url_SinaLogin = "sinaLogin";
	public static final String Url_Reg = "reg";
	public static final String Url_Position = "position";
	public static final String Url_Upload = "upload";
	public static final String Url_PictureCut = "pictureCut";
	public static final String Url_Avatar = "avatar";
	public static final String Url_Myinfoedit = "myinfoedit";
	public static final String Url_Login = "login";
	public static final String Url_UpdateLatLng = "updateLatLng";
	public static final String Url_Suspect = "suspect";
	public static final String Url_Focus = "focus";
	public static final String Url_Hide = "hide";
	public static final String Url_Mypsdedit = "mypsdedit";
	public static final String Url_Info = "info";
	public static final String Url_Nearby = "nearby";
	public static final String Url_Regaccount = "regaccount";
	public static final String Url_Regpicture = "regpicture";
	public static final String Url_Main = "main";
	public static final String Url_Friend = "friend";
	public static final String Url_Status = "status";
	public static final String Url_Search = "search";
	public static final String Url_ChatUserHistory = "chatUserHistory";
	public static final String Url_DeleteChatUserHistory = "deleteChatUserHistory";
	public static final String Url_LongPolling = "longPolling";
	public static final String Url_ChatHistory = "chatHistory";
	public static final String Url_BlackList = "blackList";
	public static final String Url_Control = "control";
	
	/**
	 * Filled by the static initializer and only read afterwards.
	 */
	private static HashMap<String,UrlAction> urlMap = null;

	static {
		
		if(urlMap == null){
			
			urlMap = new HashMap<String, UrlUtiles.UrlAction>();

			// Every address except the Url_SinaLogin one is built from a relative path by this
			// client's getFullUrl.
			HttpClient client = XiehouApplication.mApi.getHttpClient();

			urlMap.put(Url_UserToken, new UrlAction(client.getFullUrl("i/user/token"),"test/token.txt"));
			
			// Names "id" as changeable but gives no defaults, so getMergerPostParams returns the
			// caller's list unchanged for this key.
			urlMap.put(Url_SinaWeibo, new UrlAction(client
					.getFullUrl("json"), "test/json.txt",new String[]{"id"}));
			
			urlMap.put(Url_Reg, new UrlAction(client
					.getFullUrl("i/user/register"), "test/reg.txt"));

			urlMap.put(Url_Position, new UrlAction(client
					.getFullUrl("i/position"), "test/position.txt"));

			urlMap.put(Url_Login, new UrlAction(client
					.getFullUrl("i/user/login"), "test/login.txt"));

			urlMap.put(Url_Myinfoedit, new UrlAction(client
					.getFullUrl("i/user/update"), "test/infosave.txt"));

			urlMap.put(Url_Avatar, new UrlAction(client
					.getFullUrl("i/user/updateimg"), "test/avatar.txt"));

			urlMap.put(Url_PictureCut, new UrlAction(client
					.getFullUrl("i/user/cutfile"), "test/graphic.txt"));

			urlMap.put(Url_UpdateLatLng, new UrlAction(client
					.getFullUrl("i/updateLatLng"), "test/updateLatLng.txt"));

			// An absolute address not passed through getFullUrl, and without an asset, so
			// getLocalActionData returns "" for this key.
			urlMap.put(Url_SinaLogin, new UrlAction(
					"http://test.api.example/aword/interface/IClientTokenGet.ashx"));

			urlMap.put(Url_Upload, new UrlAction(client
					.getFullUrl("i/user/file")));

			urlMap.put(Url_Suspect, new UrlAction(client
					.getFullUrl("i/suspect"), "test/suspect.txt"));

			urlMap.put(Url_Focus, new UrlAction(client
					.getFullUrl("i/friends"), "test/focus.txt"));

			urlMap.put(Url_Hide, new UrlAction(client
					.getFullUrl("i/user/sethide")));

			urlMap.put(Url_Mypsdedit, new UrlAction(client
					.getFullUrl("i/user/updatepwd")));

			urlMap.put(Url_Info, new UrlAction(client
					.getFullUrl("i/user/info"), "test/info.txt",new String[]{"account"}));
			
			/**
			 * post params
			 */
			ArrayList<BasicNameValuePair> nearbyPostParams = new ArrayList<BasicNameValuePair>();
			nearbyPostParams.add(new BasicNameValuePair("count", "16"));
			nearbyPostParams.add(new BasicNameValuePair("lastId", "0"));// 从0开始
			nearbyPostParams.add(new BasicNameValuePair("lastLat", "0"));// 从0开始
			nearbyPostParams.add(new BasicNameValuePair("lastLng", "0"));// 从0开始
			nearbyPostParams.add(new BasicNameValuePair("lat", "26"));
			nearbyPostParams.add(new BasicNameValuePair("lng", "113"));
			nearbyPostParams.add(new BasicNameValuePair("sex", "0"));
			nearbyPostParams.add(new BasicNameValuePair("type", "4"));
			// The rest list leaves out lastLat and lastLng, so a merge drops those defaults and
			// ignores caller values for them: with a caller list of lastId=40 and lastLat=5 the
			// result is count=16, lastId=40, lat=26, lng=113, sex=0, type=4.
			urlMap.put(Url_Nearby, new UrlAction(client.getFullUrl("i/position/nearby"),"test/nearby.txt",nearbyPostParams,new String[]{"count", "lastId", "lat", "lng", "sex", "type"}));

			ArrayList<BasicNameValuePair> regaccountPostParams = new ArrayList<BasicNameValuePair>();
			// The default is the four-letter text "null", not a Java null.
			regaccountPostParams.add(new BasicNameValuePair("account", "null"));// 帐号
			urlMap.put(Url_Regaccount, new UrlAction(client.getFullUrl("i/user/exists"),"test/validate.txt",regaccountPostParams,new String[]{"account"}));

			ArrayList<BasicNameValuePair> regpicturePostParams = new ArrayList<BasicNameValuePair>();
			regpicturePostParams.add(new BasicNameValuePair("lng", "0"));// 经度
			regpicturePostParams.add(new BasicNameValuePair("lat", "0"));// 纬度
			regpicturePostParams.add(new BasicNameValuePair("type", "0"));
			regpicturePostParams.add(new BasicNameValuePair("count", "8"));// 数量
			// No rest list, so every default is kept and a caller pair named like any of the four
			// replaces it.
			urlMap.put(Url_Regpicture, new UrlAction(client.getFullUrl("i/init"),"test/init.txt",regpicturePostParams));

			
			ArrayList<BasicNameValuePair> mainPostParams = new ArrayList<BasicNameValuePair>();
			mainPostParams.add(new BasicNameValuePair("lng", "0"));
			mainPostParams.add(new BasicNameValuePair("lat", "0"));
			mainPostParams.add(new BasicNameValuePair("type", "1"));
			mainPostParams.add(new BasicNameValuePair("count", "16"));
			// Same endpoint and asset as Url_Regpicture; only the defaults differ, type 1 and
			// count 16 against type 0 and count 8.
			urlMap.put(Url_Main, new UrlAction(client.getFullUrl("i/init"),"test/init.txt",mainPostParams));

			ArrayList<BasicNameValuePair> friendPostParams = new ArrayList<BasicNameValuePair>();
			friendPostParams.add(new BasicNameValuePair("sort", "0"));
			friendPostParams.add(new BasicNameValuePair("type", "0"));
			friendPostParams.add(new BasicNameValuePair("n", "1"));
			// All three defaults are named in the rest list, so a merge keeps them and caller
			// values for sort, type and n replace them.
			urlMap.put(Url_Friend, new UrlAction(client.getFullUrl("i/friends/list"),"test/friend.txt",friendPostParams,new String[]{"sort","type", "n"}));

			// 状态设置
			ArrayList<BasicNameValuePair> statusPostParams = new ArrayList<BasicNameValuePair>();
			statusPostParams.add(new BasicNameValuePair("type", "1"));
			urlMap.put(Url_Status, new UrlAction(client.getFullUrl("i/status"),"test/status.txt",statusPostParams));

			// 搜索好友
			ArrayList<BasicNameValuePair> searchPostParams = new ArrayList<BasicNameValuePair>();
			searchPostParams.add(new BasicNameValuePair("account", "0"));
			searchPostParams.add(new BasicNameValuePair("n", "1"));
			urlMap.put(Url_Search, new UrlAction(client.getFullUrl("i/user/search"),"test/search.txt",searchPostParams,new String[]{"account", "n"}));

			// 最近消息列表及删除
			urlMap.put(Url_ChatUserHistory, new UrlAction(client.getFullUrl("i/message/recent"),"test/message_recent.txt"));
			urlMap.put(Url_DeleteChatUserHistory, new UrlAction(client.getFullUrl("i/message/delete"),"test/user_history.txt"));

			// 长轮询得到消息
			urlMap.put(Url_LongPolling, new UrlAction(client.getFullUrl("i/message/instant"),"test/message_instant.txt"));

			// 消息历史
			ArrayList<BasicNameValuePair> chatHistoryPostParams = new ArrayList<BasicNameValuePair>();
			chatHistoryPostParams.add(new BasicNameValuePair("uid","0"));
			chatHistoryPostParams.add(new BasicNameValuePair("sz", "10"));
			chatHistoryPostParams.add(new BasicNameValuePair("end", "0"));
			// No rest list, so a caller's uid, sz and end each replace the matching default.
			urlMap.put(Url_ChatHistory, new UrlAction(client.getFullUrl("i/message/history"),"test/message_history.txt",chatHistoryPostParams));
			
			//黑名单操作
			ArrayList<BasicNameValuePair> blackPostParams = new ArrayList<BasicNameValuePair>();
			blackPostParams.add(new BasicNameValuePair("uid","0"));
			urlMap.put(Url_BlackList, new UrlAction(client.getFullUrl("i/blacklist"),"test/black.txt",blackPostParams,new String[]{"uid"}));
			
			// Same endpoint as Url_BlackList but without defaults, so a merge for this key returns
			// the caller's list as it is.
			urlMap.put(Url_Control, new UrlAction(client.getFullUrl("i/blacklist"),"test/control.txt"));
			
		}
		
	}
	
	/**
	 * 获取网络地址
	 * @param key
	 * @return
	 */
	public static String getAction(String key){
		return urlMap.get(key).getAction();
	}
	
	/**
	 * 获取差异参数
	 * @param key
	 * @return
	 */
	public static String[] getRest(String key){
		// Never null: an entry without a rest list yields an empty array.
		return urlMap.get(key).getRest();
	}
	
	/**
	 * 获取本地地址
	 * @param key
	 * @return
	 */
	public static String getLocalAction(String key){
		return urlMap.get(key).getLocalAction();
	}
	
	/**
	 * 读取本地地址的数据
	 * @param key
	 * @return
	 */
	public static String getLocalActionData(String key){
		String json = "";
		try {
			// Keys without an asset, such as Url_Upload and Url_Hide, return "" without opening
			// anything; a failed read is printed and also returns "".
			json = !TextUtils.isEmpty(getLocalAction(key)) ? Commond.convertStreamToString(XiehouApplication.mContext.getResources().getAssets().open(getLocalAction(key))) : "";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * post参数的获取
	 * @param key
	 * @return
	 */
	public static ArrayList<BasicNameValuePair> getPostParams(String key){
		// Returns the entry's stored list itself, not a copy, so changing it changes the defaults
		// seen by every later call; an entry without defaults gets a fresh empty list each time.
		return urlMap.get(key).getPostParams();
	}
	
	/**
	 * 获取合并PostParams
	 * @param key
	 * @param postParams
	 * @return
	 */
	public static ArrayList<BasicNameValuePair> getMergerPostParams(String key,ArrayList<BasicNameValuePair> postParams){
		// Defaults are kept when the rest list is empty or names them, and a caller pair
		// overwrites a kept default of the same name when its own name is allowed as well. Caller
		// pairs that match no kept default are not added.
		ArrayList<String> restList = new ArrayList<String>(Arrays.asList(getRest(key)));
		ArrayList<BasicNameValuePair> oldParams = getPostParams(key);
		ArrayList<BasicNameValuePair> newParams = new ArrayList<BasicNameValuePair>();
		
		if(oldParams.size() > 0){
			//添加旧参数
			for(int i=0;i<oldParams.size();i++){
				BasicNameValuePair old = oldParams.get(i);
				if(restList.size() == 0 || (restList.size()!=0 && restList.contains(old.getName()))){
					newParams.add(old);
				}
			}
			
			//合并新参数
			for(int i=0;i<postParams.size();i++){
				BasicNameValuePair post = postParams.get(i);
				if(restList.size() == 0 || (restList.size()!=0 && restList.contains(post.getName()))){
					// Walking backwards keeps j valid after the remove, and inserting at j keeps
					// the default's position; if a caller sends one name twice, the later pair
					// wins.
					for(int j=newParams.size()-1;j>=0;j--){
						if(newParams.get(j).getName().equals(post.getName())){
							newParams.remove(newParams.get(j));
							newParams.add(j, post);
						}
					}
				}
			}
			
		}else{
			// With no defaults the caller's list object itself is returned and the rest list is
			// not applied.
			newParams = postParams;
		}
		
		return newParams;
	}

	/**
	 * Holds one endpoint's settings in final fields; the shorter constructors pass null for what
	 * they omit, and the getters for post params and rest turn that null into an empty value.
	 */
	public static class UrlAction {
		private final String mAction;
		private final String mLocalAction;
		private final ArrayList<BasicNameValuePair> mPostParams;
		private final String[] mRest;
		
		
		public UrlAction(String action) {
			this(action, null, null, null);
		}
		
		public UrlAction(String action,String localAction) {
			this(action, localAction, null, null);
		}
		
		public UrlAction(String action,String localAction,String[] rest) {
			this(action, localAction, null, rest);
		}
		
		public UrlAction(String action,String localAction,ArrayList<BasicNameValuePair> postParams){
			this(action, localAction, postParams, null);
		}
		
		public UrlAction(String action,String localAction,ArrayList<BasicNameValuePair> postParams,String[] rest){
			this.mAction = action;
			this.mLocalAction = localAction;
			this.mPostParams = postParams;
			this.mRest = rest;
		}

		public String getAction() {
			return mAction;
		}
		
		/**
		 * May be null; getLocalActionData checks it with TextUtils.isEmpty before opening an
		 * asset.
		 */
		public String getLocalAction(){
			return mLocalAction;
		}
		
		public ArrayList<BasicNameValuePair> getPostParams(){
			return mPostParams == null ? new ArrayList<BasicNameValuePair>() : mPostParams;
		}
		
		public String[] getRest(){
			return mRest == null ? new String[]{} : mRest;
		}
	}
}
