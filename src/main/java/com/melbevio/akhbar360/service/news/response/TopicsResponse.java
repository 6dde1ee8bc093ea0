/*
 * Holds topics that Gson parses from a JSON array, exposed as an indexed list through
 * BaseResponse.
 */
package com.melbevio.akhbar360.service.news.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melbevio.akhbar360.model.news.Topic;

import java.util.ArrayList;
import java.util.List;

public class TopicsResponse extends BaseResponse {
	public static final long serialVersionUID = 1;

	private ArrayList<Topic> topics;

	public ArrayList<Topic> getTopics() {
		return topics;
	}

	public void setTopics(ArrayList<Topic> topics) {
		this.topics = topics;
	}

	@Override
	public BaseResponse parseResponse(String jsonString) {
		// Returns a new instance, leaving the receiver unchanged.
		TopicsResponse rsp = new TopicsResponse();
		// The TypeToken makes Gson build Topic elements rather than untyped maps.
		List<Topic> aTopics = new Gson().fromJson(jsonString,
				new TypeToken<List<Topic>>() {
				}.getType());
		// If the JSON is the literal null, Gson returns null and this copy throws.
		rsp.setTopics(new ArrayList<Topic>(aTopics));
		return rsp;
	}

	@Override
	public Object getItem(int index) {
		// Only valid after parsing, because topics is null until it is set.
		return getTopics().get(index);
	}

	@Override
	public int getSize() {
		return getTopics().size();
	}

	@Override
	public String getName(Context context) {
		return null;
	}

}
