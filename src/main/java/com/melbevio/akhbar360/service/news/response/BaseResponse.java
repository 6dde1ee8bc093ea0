/*
 * Base class for server responses. It keeps the raw JSON and common status fields, offers a
 * default Gson parse, and declares the list-style accessors each subclass implements.
 */
package com.melbevio.akhbar360.service.news.response;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

public abstract class BaseResponse<T> implements Serializable{

	public static final long serialVersionUID = 1L;
	private String jsonString;
	public String error_description;
	public Date last_modification_date;
	public int status_code;

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	public BaseResponse parseResponse(String jsonString) {
		// The subclasses in these files override this and return their own type.
		BaseResponse rsp = new Gson().fromJson(jsonString, BaseResponse.class);

		return rsp;
	}

	/**
	 * Subclasses expose their content as an indexed list, and getSize bounds the index.
	 */
	public abstract T getItem(int index);

	public abstract int getSize();

	public abstract String getName(Context context);
}
