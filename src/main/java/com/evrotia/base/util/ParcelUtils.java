/*
 * Writes and reads nullable strings, positive ints and dates in a Parcel as a flag int followed by
 * a value. A flag of 1 is followed by the value as a string and a flag of 0 stands alone, so a
 * reader must call the matching read method in the same order as the writes.
 */
package com.evrotia.base.util;

import android.os.Parcel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ParcelUtils {
	/**
	 * 写入时判断字符串不能为空
	 */
	public static void writeStringToParcel(Parcel out, String str) {
		if (str != null) {
			out.writeInt(1);
			out.writeString(str);
		} else {
			out.writeInt(0);
		}
	}

	/**
	 * 接收时判断字符串不能为空
	 */
	public static String readStringFromParcel(Parcel in) {
		return in.readInt() == 1 ? in.readString() : null;
	}

	/**
	 * 写入时判断大于0
	 */
	public static void writeIntToParcel(Parcel out, int i) {
		// Only positive values are stored; 0 and negatives such as -5 write just the 0 flag and
		// read back as 0.
		if ((i > 0)) {
			out.writeInt(1);
			out.writeString(String.valueOf(i));
		} else {
			out.writeInt(0);
		}
	}

	/**
	 * 接收时判断大于0
	 */
	public static int readIntFromParcel(Parcel in) {
		return in.readInt() == 1 ? Integer.valueOf(in.readString())
		//转成int类型
				.intValue() : 0;
	}

	/**
	 * 写入时判断非空
	 */
	public static void writeDateToParcel(Parcel out, java.util.Date d) {
		if (d != null) {
			out.writeInt(1);
			//转成字符串
			out.writeString(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d));
		} else {
			out.writeInt(0);
		}
	}

	/**
	 * 接收时判断非空
	 */
	public static Date readDateFromParcel(Parcel in) {
		Date ret = null;
		if (in.readInt() == 1) {
			try {
				//将字符串转型为日期
				ret = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(in
						.readString());
			} catch (ParseException e) {
			}
		}
		return ret;
	}
}
