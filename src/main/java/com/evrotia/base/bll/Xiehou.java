/*
 * Serializable holder for an HttpClient created per instance, plus a lookup of the logged-in user
 * from RuntimeService's cache under XiehouApplication.uid.
 */
package com.evrotia.base.bll;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.entity.User;
import com.evrotia.base.http.HttpClient;

import java.io.Serializable;

public class Xiehou implements Serializable
{
	private static final long serialVersionUID = -1486360080128882436L;
	
	
	public static final String TAG = Xiehou.class.getSimpleName();
    public  HttpClient http = null;
    
	public Xiehou(){
		http = new HttpClient();
	}
	public HttpClient getHttpClient(){
		
		return http;
	}

	
	
	public User getCurrentUser(){
		// Returns null when uid is 0 or below, as it is after logout.
		return RuntimeService.getInstance().getUser(XiehouApplication.uid);
	}
	
}
