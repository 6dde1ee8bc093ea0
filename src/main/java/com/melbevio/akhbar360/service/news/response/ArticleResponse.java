/*
 * Wraps one Article that Gson parses from a JSON object, and presents it through the list-style
 * BaseResponse accessors as a single item.
 */
package com.melbevio.akhbar360.service.news.response;

import android.content.Context;

import com.google.gson.Gson;
import com.melbevio.akhbar360.model.news.Article;

public class ArticleResponse extends BaseResponse {
	public static final long serialVersionUID = 1;

	private Article article;

	@Override
	public int getSize() {
		// Always 1, even when no article is set.
		return 1;
	}

	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	@Override
	public BaseResponse parseResponse(String jsonString) {
		// Builds and returns a new instance; the receiver is left unchanged.
		ArticleResponse rsp = new ArticleResponse();
		Article article = new Gson().fromJson(jsonString, Article.class);
		rsp.setArticle(article);
		return rsp;
	}

	@Override
	public Object getItem(int index) {
		// The index is ignored, so every position yields the same article.
		return getArticle();
	}

	@Override
	public String getName(Context context) {
		return null;
	}

}
