/*
 * Static text helpers that turn empty or "null" strings into a fallback, convert values into a
 * Date or yyyy-MM-dd text, and rewrite emoticon markup. An emoticon takes three forms: the bracket
 * token [/name] matched by Reg_Face, the sprite tag that formatFace writes and Reg_Face2 also
 * matches, and the img tag that formatFaceHtml writes using the drawable id from getFaceResoures.
 * resetForm and resetFormSinaBind read strings through the application's static context, so that
 * context must be set before they run.
 */
package com.evrotia.base.util;

import android.text.TextUtils;

import com.evrotia.base.XiehouApplication;
import com.weibo.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtils {

	//正则表达式
	public static String Reg_Email = "^([a-zA-Z0-9]+[_|\\_|\\.]?)*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_|\\_|\\.]?)*[a-zA-Z0-9]+\\.[a-zA-Z]{2,3}$";
	public static String Reg_Number = "^\\d+$";
	/**
	 * Not anchored, so it matches one character in the range U+4E00 to U+9FA5: find() tells
	 * whether a string contains any such character, while matches() holds only for a one-character
	 * string.
	 */
	public static String Reg_Chinese = "[\u4e00-\u9fa5]"; 
	/**
	 * Accepts 5 to 16 ASCII letters or digits and nothing else, so "abc12" passes but "abc1" and
	 * "abc_12" fail.
	 */
	public static String Reg_NumberAndLetter = "^[a-zA-Z0-9]{5,16}$";
	/**
	 * Two digit pairs with an optional colon, captured as groups 1 and 2; "0930" and "09:30" both
	 * match, and since ranges are not checked "99:99" matches too.
	 */
	public static String Reg_Time = "^(\\d{2}):?(\\d{2})$";
	/**
	 * Group 1 is the name; the reluctant .*? stops at the first "]", so "[/a][/b]" yields two
	 * matches, "a" and "b".
	 */
	public static String Reg_Face = "\\[/(.*?)\\]";
	/**
	 * The first alternative matches formatFace's sprite tag and puts the name in group 1; the
	 * bracket token puts it in group 2.
	 */
	public static String Reg_Face2 = "<b class=\"sprite-(.*?)\" ></b>|\\[/(.*?)\\]";
	
	/*
	 * 判定是否为空字符串
	 */
	public static String checkStringNull(String str){
		// Returns "" for null, for "" and for the literal text "null"; any other string is
		// returned unchanged.
		return (TextUtils.isEmpty(str)||str.equals("null"))?"":str;
	}
	
	/*
	 * 判断JSONObject是否有值
	 */
	public static boolean isJsonHasValue(JSONObject json,String key){
		// Gives false both for a missing key and for a key mapped to JSONObject.NULL.
		return json.has(key) && !json.isNull(key);
	}
	
	/*
	 * 格式化时间
	 */
	public static String formatDate(Date date){
		SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(date);
	}
	
	/*
	 * 转换为日期
	 */
	public static Date convertDate(Object value) throws ParseException{
		Date date;
		// Strings are routed by length: up to 10 characters parse as yyyy-MM-dd, 11 to 20 as
		// yyyy-MM-dd HH:mm:ss (a full value is 19), and longer ones go to the Date(String)
		// constructor. Text that does not fit its pattern throws ParseException to the caller.
		if(value instanceof String && !TextUtils.isEmpty(String.valueOf(value))){
			if(value.toString().length()<=10){
				date = new SimpleDateFormat("yyyy-MM-dd").parse(String.valueOf(value));
			}else if(value.toString().length() > 10 && value.toString().length() <=20){
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(String.valueOf(value));
			}else{
				date = new Date(String.valueOf(value));
			}
		}else if(value instanceof Long){
			date = new Date(((Long)value).longValue()); 
		}else if(value instanceof Date){
			date = (Date)value;
		}else{
			// null, an empty string and any other type all yield the current time rather than an
			// error.
			date = Calendar.getInstance().getTime();
		}
		return date;
	}
	
	public static String resetForm(String s){
		return TextUtils.isEmpty(s) ? XiehouApplication.mContext.getString(R.string.no_write) : s;
	}
	
	public static String resetFormSinaBind(String s){
		// Only emptiness matters: null or "" gives the bind text, anything else gives bind_cancel,
		// and the input itself is never returned.
		return TextUtils.isEmpty(s) ? XiehouApplication.mContext.getString(R.string.bind) :  XiehouApplication.mContext.getString(R.string.bind_cancel);
	}
	
	public static String cutLongString(String s){
		// Inputs of 35 characters or more keep their first 35 and gain "...", so a 40-character
		// string returns 38 characters.
		return TextUtils.isEmpty(s) ? "" : s.length()>=35 ? s.subSequence(0, 35)+"..." : s;
	}
	
	/**
	 * 获取图片资源
	 * @param face
	 * @return
	 */
	public static int getFaceResoures(String face){
		// Case-insensitive lookup over 38 names; null and unknown names return 0, which is no
		// valid resource id.
		return ("angry".equalsIgnoreCase(face)) ? R.drawable.face_angry 
				: ("baseball".equalsIgnoreCase(face)) ? R.drawable.face_baseball
				: ("car".equalsIgnoreCase(face)) ? R.drawable.face_car
				: ("crown".equalsIgnoreCase(face)) ? R.drawable.face_crown
				: ("cry".equalsIgnoreCase(face)) ? R.drawable.face_cry
				: ("diamond".equalsIgnoreCase(face)) ? R.drawable.face_diamond
				: ("eye".equalsIgnoreCase(face)) ? R.drawable.face_eye
				: ("faint".equalsIgnoreCase(face)) ? R.drawable.face_faint
				: ("fear".equalsIgnoreCase(face)) ? R.drawable.face_fear
				: ("frighten".equalsIgnoreCase(face)) ? R.drawable.face_frighten
				: ("frog".equalsIgnoreCase(face)) ? R.drawable.face_frog
				: ("gloomy".equalsIgnoreCase(face)) ? R.drawable.face_gloomy
				: ("good".equalsIgnoreCase(face)) ? R.drawable.face_good
				: ("grimace".equalsIgnoreCase(face)) ? R.drawable.face_grimace
				: ("han".equalsIgnoreCase(face)) ? R.drawable.face_han
				: ("happy".equalsIgnoreCase(face)) ? R.drawable.face_happy
				: ("heart".equalsIgnoreCase(face)) ? R.drawable.face_heart
				: ("heihei".equalsIgnoreCase(face)) ? R.drawable.face_heihei
				: ("jianxiao".equalsIgnoreCase(face)) ? R.drawable.face_jianxiao
				: ("kiss".equalsIgnoreCase(face)) ? R.drawable.face_kiss
				: ("lip".equalsIgnoreCase(face)) ? R.drawable.face_lip
				: ("love".equalsIgnoreCase(face)) ? R.drawable.face_love
				: ("massage".equalsIgnoreCase(face)) ? R.drawable.face_massage
				: ("mic".equalsIgnoreCase(face)) ? R.drawable.face_mic
				: ("ml".equalsIgnoreCase(face)) ? R.drawable.face_ml
				: ("muscle".equalsIgnoreCase(face)) ? R.drawable.face_muscle
				: ("plane".equalsIgnoreCase(face)) ? R.drawable.face_plane
				: ("potato".equalsIgnoreCase(face)) ? R.drawable.face_potato
				: ("ring".equalsIgnoreCase(face)) ? R.drawable.face_ring
				: ("sick".equalsIgnoreCase(face)) ? R.drawable.face_sick
				: ("smile".equalsIgnoreCase(face)) ? R.drawable.face_smile
				: ("surprise".equalsIgnoreCase(face)) ? R.drawable.face_surprise
				: ("tennis".equalsIgnoreCase(face)) ? R.drawable.face_tennis
				: ("trim".equalsIgnoreCase(face)) ? R.drawable.face_trim
				: ("varnish".equalsIgnoreCase(face)) ? R.drawable.face_varnish
				: ("xiaohan".equalsIgnoreCase(face)) ? R.drawable.face_xiaohan
				: ("yeah".equalsIgnoreCase(face)) ? R.drawable.face_yeah
				: ("zhongjian".equalsIgnoreCase(face)) ? R.drawable.face_zhongjian
				: 0;
	}
	
	/**
	 * 获取图片的顺序排布
	 * @param face
	 * @return
	 */
	public static int getFaceOrder(String face){
		// Positions run from 1 to 35; frog, good and muscle have drawables above but no position
		// here, so like unknown names they return 0.
		return ("angry".equalsIgnoreCase(face)) ? 1
				: ("cry".equalsIgnoreCase(face)) ? 2
				: ("faint".equalsIgnoreCase(face)) ? 3
				: ("fear".equalsIgnoreCase(face)) ? 4
				: ("frighten".equalsIgnoreCase(face)) ? 5
				: ("gloomy".equalsIgnoreCase(face)) ? 6
				: ("grimace".equalsIgnoreCase(face)) ? 7
				: ("han".equalsIgnoreCase(face)) ? 8
				: ("happy".equalsIgnoreCase(face)) ? 9
				: ("heihei".equalsIgnoreCase(face)) ? 10
				: ("jianxiao".equalsIgnoreCase(face)) ? 11
				: ("kiss".equalsIgnoreCase(face)) ? 12
				: ("love".equalsIgnoreCase(face)) ? 13
				: ("sick".equalsIgnoreCase(face)) ? 14
				: ("smile".equalsIgnoreCase(face)) ? 15
				: ("surprise".equalsIgnoreCase(face)) ? 16
				: ("xiaohan".equalsIgnoreCase(face)) ? 17
				: ("ml".equalsIgnoreCase(face)) ? 18
				: ("massage".equalsIgnoreCase(face)) ? 19
				: ("trim".equalsIgnoreCase(face)) ? 20
				: ("varnish".equalsIgnoreCase(face)) ? 21
				: ("lip".equalsIgnoreCase(face)) ? 22
				: ("baseball".equalsIgnoreCase(face)) ? 23
				: ("car".equalsIgnoreCase(face)) ? 24
				: ("crown".equalsIgnoreCase(face)) ? 25
				: ("diamond".equalsIgnoreCase(face)) ? 26
				: ("eye".equalsIgnoreCase(face)) ? 27
				: ("heart".equalsIgnoreCase(face)) ? 28
				: ("mic".equalsIgnoreCase(face)) ? 29
				: ("plane".equalsIgnoreCase(face)) ? 30
				: ("potato".equalsIgnoreCase(face)) ? 31
				: ("ring".equalsIgnoreCase(face)) ? 32
				: ("tennis".equalsIgnoreCase(face)) ? 33
				: ("yeah".equalsIgnoreCase(face)) ? 34
				: ("zhongjian".equalsIgnoreCase(face)) ? 35
				: 0;
	}
	
	/**
	 * 将表情格式化成模
	 * @param content
	 * @return
	 */
	public static String formatFace(String content){
		Pattern p = Pattern.compile(Reg_Face,Pattern.CASE_INSENSITIVE);
		Matcher math = p.matcher(content);
		while(math.find()){
			String face = math.group(1);
			// replaceFirst returns new text and always replaces the earliest match, so the matcher
			// is rebuilt on the new content each pass; quoteReplacement stops a "$" or "\" in the
			// name from being read as a group reference.
			content = math.replaceFirst(Matcher.quoteReplacement(new Formatter().format("<b class=\"sprite-%s\" ></b>", face).toString()));
			math = p.matcher(content);
		}
		return content;
	}
	
	/**
	 * 将表情转成图片
	 * @param content
	 * @return
	 */
	public static String formatFaceHtml(String content){
		Pattern p = Pattern.compile(Reg_Face2,Pattern.CASE_INSENSITIVE);
		Matcher math = p.matcher(content);
		while(math.find()){
			String face = "";
			// If neither group holds text, the name stays "" and getFaceResoures returns 0.
			if(!TextUtils.isEmpty(math.group(1))){
				face = math.group(1);
			}else if(!TextUtils.isEmpty(math.group(2))){
				face = math.group(2);
			}
			// "[/smile]" becomes "<img src='N'/>" with N the value of R.drawable.face_smile, and
			// an unknown name gives src='0'; the replacement is digits only, so it needs no
			// quoting, and the img tag matches neither alternative, so the loop ends.
			content = math.replaceFirst(new Formatter().format("<img src='%s'/>", getFaceResoures(face)).toString());
			math = p.matcher(content);
		}
		return content;
	}
	
}
