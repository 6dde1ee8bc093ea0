/*
 * Holds the articles that Gson parses from a JSON array, with size and indexed access through
 * BaseResponse.
 */
package com.melbevio.akhbar360.service.news.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melbevio.akhbar360.model.news.Article;

import java.util.ArrayList;
import java.util.List;

public class ArticlesResponse extends BaseResponse {
	public static final long serialVersionUID = 1;

	private ArrayList<Article> articles;

	public List<Article> getArticles() {
		return articles;
	}

	public void setArticles(ArrayList<Article> articles) {
		this.articles = articles;
	}

	@Override
	public BaseResponse parseResponse(String jsonString) {
		// Returns a new instance, so callers must use the returned object; the receiver is not
		// filled.
		ArticlesResponse rsp = new ArticlesResponse();
		// The TypeToken keeps the element type, so Gson builds Article objects. The result is
		// copied because the setter takes an ArrayList.
		List<Article> aArticles = new Gson().fromJson(jsonString,
				new TypeToken<List<Article>>() {
				}.getType());
		rsp.setArticles(new ArrayList<Article>(aArticles));
		return rsp;
	}

	@Override
	public Object getItem(int index) {
		// Only valid on a parsed instance, because articles is null until it is set.
		return getArticles().get(index);
	}

	@Override
	public int getSize() {
		return getArticles().size();
	}

	@Override
	public String getName(Context context) {
		return null;
	}

}
