/*
 * Loads the channel category tree from the server once per process and keeps it in a static field,
 * so later callers are answered without a new request. Callers that arrive while that request is
 * running are queued and answered together when it ends. The user's followed channels are kept in
 * a local file and loaded lazily into a static list. Each save method changes channel status,
 * rewrites the whole file, and on success broadcasts an update, registers with the push service,
 * or both. The lookups by channel, id or category walk the cached tree, so they depend on an
 * earlier successful getCategories.
 */
package com.melbevio.akhbar360.service.news;

import android.content.Context;

import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.model.news.Channel;
import com.melbevio.akhbar360.service.net.HttpClient;
import com.melbevio.akhbar360.service.net.HttpClientCallBack;
import com.melbevio.akhbar360.service.news.response.CategoryResponse;
import com.melbevio.akhbar360.service.notification.PushService;
import com.melbevio.akhbar360.util.FileUtil;
import com.melbevio.akhbar360.util.IntentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class CategoryService extends BaseService {

	/**
	 * Every save method rewrites this whole file from the in-memory list.
	 */
	private static final String FILENAME = "subscribedChannels.dat";
	/**
	 * Shared cached response. It is assigned only after a successful, merged load, and from then
	 * on getCategories returns it at once.
	 */
	private static CategoryResponse mCategoryResponse;
	/**
	 * Null until the first load. After that, save methods reassign it only when the file write
	 * succeeded.
	 */
	private static ArrayList<Channel> mSubscribedChannels;
	/**
	 * This interned literal is the lock that guards requestInProgress and pendingCallbacks.
	 */
	public static String LOC_GET_CATEGORIES = "LOC_GET_CATEGORIES";

	private CategoryService() {
	}

	private static CategoryService service;
	/**
	 * True while the one category request is in flight.
	 */
	boolean requestInProgress = false;
	/**
	 * Callbacks that arrived during the in-flight request. Both the success path and the failure
	 * path drain and clear this list.
	 */
	Vector<HttpClientCallBack<CategoryResponse>> pendingCallbacks = new Vector<HttpClientCallBack<CategoryResponse>>();

	public static CategoryService getInstance() {
		if (service == null)
			service = new CategoryService();
		return service;
	}

	// Copies saved subscription and favourite state onto the loaded channels, then sorts
	protected void applySubscriptionState(Context context,
			CategoryResponse categoryResponse) {
		// When the saved list could not be loaded, this returns before merging, so the sorting
		// below is skipped too.
		if (getSubscribedChannels(context) == null)
			return;
		ArrayList<Channel> subscribedChannels = getSubscribedChannels(context);
		for (Category cat : categoryResponse.getCategories()) {
			// An exception in one category is logged, and only that category's remaining channels
			// miss the merge.
			try {
				for (Channel channel : cat.Channels) {
					// The match uses Channel.equals through List.indexOf, so the loaded and saved
					// objects do not need to be the same instance.
					int channelIndex = subscribedChannels.indexOf(channel);
					if (channelIndex > -1) {
						Channel subscribedChannel = subscribedChannels
								.get(channelIndex);
						channel.status = subscribedChannel.status;
						channel.IsFavorite = subscribedChannel.IsFavorite;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Channels are sorted inside each category first, and then the categories themselves, each
		// by their natural ordering.
		for (Category cat : categoryResponse.getCategories()) {
			Collections.sort(cat.Channels);
		}

		Collections.sort(categoryResponse.Categories);
	}

	@Override
	public String getAPIName() {
		return "channel/cats";
	}

	/**
	 * The result comes by one of three routes: the cached response is returned at once, a request
	 * already in flight queues the callback, or else a new request starts and passes
	 * CACHE_PERIOD_ONE_WEEK to HttpClient.
	 */
	public void getCategories(final Context context,
			final HttpClientCallBack<CategoryResponse> callback) {
		try {
			if (mCategoryResponse != null) {
				callback.onSuccess(mCategoryResponse);
				return;
			}
			// A second caller during the request waits in pendingCallbacks instead of firing a
			// duplicate request.
			if (requestInProgress) {
				synchronized (LOC_GET_CATEGORIES) {
					pendingCallbacks.add(callback);
				}
				return;
			}
			synchronized (LOC_GET_CATEGORIES) {
				requestInProgress = true;
			}

			HttpClient.get(getFullURL(),
					CategoryResponse.class,
					new HttpClientCallBack<CategoryResponse>() {

						@Override
						public void onSuccess(CategoryResponse categoryResponse) {
							try {
								// Saved state is merged before caching, so every caller, now or
								// later, sees followed and favourite flags already applied.
								applySubscriptionState(context, categoryResponse);
								mCategoryResponse = categoryResponse;
								// The caller that started the request is answered before the
								// queued ones.
								callback.onSuccess(mCategoryResponse);
								synchronized (LOC_GET_CATEGORIES) {
									for (HttpClientCallBack<CategoryResponse> callback : pendingCallbacks) {
										callback.onSuccess(mCategoryResponse);
									}
									pendingCallbacks.removeAllElements();
								}
							} catch (Exception e) {
								// The first callback gets onFailure only if it was not answered
								// yet, that is when merging or sorting threw before the response
								// was kept. Queued callers always get onFailure here.
								if (mCategoryResponse == null) callback.onFailure(e);
								synchronized (LOC_GET_CATEGORIES) {
									for (HttpClientCallBack<CategoryResponse> callback : pendingCallbacks) {
										callback.onFailure(e);
									}
									pendingCallbacks.removeAllElements();
								}
								e.printStackTrace();

							} finally {
								// The flag is cleared whether or not an exception was thrown. If
								// nothing was cached, the next call therefore starts a fresh
								// request.
								synchronized (LOC_GET_CATEGORIES) {
									requestInProgress = false;
								}
							}
						}

						@Override
						public void onFailure(Exception error) {
							try {
								// The finally block still clears the flag and fails the queued
								// callers even if the first caller's onFailure throws. Because the
								// cache stays null, the next call retries.
								callback.onFailure(error);
							} finally {
								synchronized (LOC_GET_CATEGORIES) {
									requestInProgress = false;

									for (HttpClientCallBack<CategoryResponse> callback : pendingCallbacks) {
										callback.onFailure(error);
									}
									pendingCallbacks.removeAllElements();
								}
							}
						}

					}, CACHE_PERIOD_ONE_WEEK);

		} catch (Exception e) {
			// An exception while building the URL or starting the request goes only to this
			// caller.
			e.printStackTrace();
			callback.onFailure(e);

		}
	}

	/**
	 * Matches with List.contains, so it relies on Channel.equals. Returns null when no top-level
	 * category lists the channel.
	 */
	public Category getCategoryOfChannel(Channel channel) {

		for (Category parentCategory : mCategoryResponse.Categories) {
			if (parentCategory.Channels.contains(channel))
				return parentCategory;
		}
		return null;
	}

	/**
	 * Returns the first match, scanning categories in order. A channel listed under several
	 * categories is found in the first one.
	 */
	public Channel getChannelByID(int id) {

		for (Category category : mCategoryResponse.Categories) {
			for (Channel ch : category.Channels) {
				if (ch.Id == id)
					return ch;
			}
		}
		return null;
	}

	/**
	 * The returned list is the shared cache itself, so callers that add or remove entries change
	 * it directly. A missing file gives an empty list, while a load exception leaves the result
	 * null.
	 */
	public ArrayList<Channel> getSubscribedChannels(Context context) {
		try {

			if (mSubscribedChannels != null)
				return mSubscribedChannels;

			List<Channel> savedList = (List<Channel>) FileUtil
					.loadSavedList(FILENAME);
			if (savedList == null)
				savedList = new ArrayList<Channel>();
			mSubscribedChannels = new ArrayList<Channel>(savedList);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mSubscribedChannels;

	}

	/**
	 * Ids come in saved order. If the list could not be loaded, the loop throws on null and the
	 * caught exception leaves an empty result.
	 */
	public ArrayList<Integer> getSubscribedChannelsIds(Context context) {

		ArrayList<Integer> list = new ArrayList<Integer>();
		try {
			for (Channel channel : getSubscribedChannels(context))
				list.add(channel.Id);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * A null category means every top-level category. Otherwise the match is by reference (==).
	 * Only selected parents add their subcategory ids, and before the tree is cached the result is
	 * empty.
	 */
	public ArrayList<Integer> getSubscribedSubCatIds(Context context,
			Category category) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		try {

			for (Category parentCategory : mCategoryResponse.Categories) {
				if (category == null || category == parentCategory)
					if (parentCategory.isSelected()) {
						for (Category subCategory : parentCategory.SubCategories)
							list.add(subCategory.Id);
					}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * The saved copy's flag wins. When the channel is not saved, or loading fails, the channel's
	 * own IsFavorite is returned.
	 */
	public boolean isFavChannel(Channel channel) {

		try {
			int index = getSubscribedChannels(null).indexOf(channel);
			if (index > -1) {
				Channel subscribedChannel = getSubscribedChannels(null).get(
						index);
				return subscribedChannel.IsFavorite;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channel.IsFavorite;

	}

	/**
	 * This toggles the saved copy. If the channel is not in the saved list, indexOf gives -1,
	 * get(-1) throws, and the method returns false.
	 */
	public boolean saveFavChannel(Context context, Channel channel) {
		try {

			ArrayList<Channel> savedChannels = getSubscribedChannels(context);
			int index = savedChannels.indexOf(channel);
			Channel subscribedChannel = savedChannels.get(index);
			subscribedChannel.IsFavorite = !subscribedChannel.IsFavorite;

			// The toggle is already in the shared list before this write, so it stays in memory
			// whether or not done is true.
			boolean done = FileUtil.saveListToFile(FILENAME,
					getSubscribedChannels(context));
			if (done)
				IntentUtil.sendBroadcastOfUpdateFavChannels(context);
			return done;
		}

		catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Each chosen channel is flipped: followed channels are removed and marked unfollowed, and the
	 * others are added and marked followed.
	 */
	public boolean saveSubscribedCategory(Context context, Category category) {
		try {

			ArrayList<Channel> subscribedChannels = getSubscribedChannels(context);

			ArrayList<Channel> favChannels = category
					.getSubscribedChannels();
			// For example, a category with none of its channels subscribed has all its recommended
			// channels added and marked followed.
			if (favChannels.size() == 0)
				favChannels = category.getRecommendedChannels();
			for (Channel channel : favChannels) {
				if (subscribedChannels.contains(channel)) {
					subscribedChannels.remove(channel);
					channel.status = Channel.STATUS_UNFOLLOWED;
				} else {
					subscribedChannels.add(channel);
					channel.status = Channel.STATUS_FOLLOWED;
				}
			}
			boolean done = FileUtil.saveListToFile(FILENAME,
					subscribedChannels);
			if (done) {
				mSubscribedChannels = subscribedChannels;
				// The category is registered with the push service with no listener, and only
				// after the write succeeded.
				PushService.getInstance().subscribeCategory(category, null);

			}
			return done;
		}

		catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Toggles one channel, then on success broadcasts the change and subscribes or unsubscribes it
	 * with the push service.
	 */
	public boolean saveSubscribedChannel(Context context, Channel channel,
			PushService.SubscriptionListener callback) {
		try {

			ArrayList<Channel> subscribedChannels = getSubscribedChannels(context);
			if (subscribedChannels.contains(channel)) {
				subscribedChannels.remove(channel);
				channel.status = Channel.STATUS_UNFOLLOWED;
			} else {
				subscribedChannels.add(channel);
				channel.status = Channel.STATUS_FOLLOWED;
			}
			boolean done = FileUtil.saveListToFile(FILENAME,
					subscribedChannels);
			if (done) {
				mSubscribedChannels = subscribedChannels;
				IntentUtil.sendBroadcastOfUpdateChannels(context);
				// Following a channel also subscribes its parent category when the cached tree
				// contains one.
				if (channel.status == Channel.STATUS_FOLLOWED) {
					PushService.getInstance().subscribeChannel(channel,
							callback);
					if (getCategoryOfChannel(channel) != null)
						PushService.getInstance().subscribeCategory(
								getCategoryOfChannel(channel), null);
				} else {
					PushService.getInstance().unsubscribeChannel(channel,
							callback);
				}
			}
			return done;
		}

		catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Syncs the saved list from the status flags of a whole response. Followed channels are added
	 * once, thanks to the contains check, and all others are removed.
	 */
	public boolean saveSubscribedChannels(Context context,
			CategoryResponse categoryResponse) {
		try {

			ArrayList<Channel> subscribedChannels = getSubscribedChannels(context);
			for (Category cat : categoryResponse.getCategories()) {
				for (final Channel channel : cat.Channels) {
					if (channel.status == Channel.STATUS_FOLLOWED) {
						if (!subscribedChannels.contains(channel))
							subscribedChannels.add(channel);

					} else {
						subscribedChannels.remove(channel);
					}
				}
			}

			boolean done = FileUtil.saveListToFile(FILENAME,
					subscribedChannels);
			if (done) {
				mSubscribedChannels = subscribedChannels;
				IntentUtil.sendBroadcastOfUpdateChannels(context);
			}
			return done;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

}
