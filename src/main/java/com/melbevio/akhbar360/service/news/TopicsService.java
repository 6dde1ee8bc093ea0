/*
 * Fetches the topics of one category from the article/topics endpoint and passes the caller's
 * callback straight to HttpClient. An exception while building the URL or starting the request is
 * reported through onFailure.
 */
package com.melbevio.akhbar360.service.news;

import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.service.net.HttpClient;
import com.melbevio.akhbar360.service.net.HttpClientCallBack;
import com.melbevio.akhbar360.service.news.response.TopicsResponse;

public class TopicsService extends BaseService {

	private TopicsService() {
	}

	private static TopicsService service;

	public static TopicsService getInstance() {
		if (service == null)
			service = new TopicsService();
		return service;
	}

	@Override
	public String getAPIName() {
		return "article/topics";
	}

	public void getTopics(Category category,
			HttpClientCallBack<TopicsResponse> callback) {
		try {
			// The page size is fixed at 20. A null category throws here and reaches the catch
			// below.
			String fullUrl = getFullURL() + "?categoryId=" + category.Id
					+ "&pageSize=20";
			HttpClient.get(fullUrl, TopicsResponse.class, callback);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(e);
		}
	}

}
