/*
 * Keeps this app's Firebase Cloud Messaging topic subscriptions for the whole app, for categories
 * and for channels, using two persisted lists: topics confirmed subscribed and topics confirmed
 * unsubscribed. Subscribe and unsubscribe calls skip Firebase when the lists already show the
 * wanted state. Otherwise they call FirebaseMessaging and, on success, move the topic from one
 * list to the other, saving each list to its file through FileUtil. sync reconciles the topics
 * with the push settings and with the categories fetched from CategoryService. Both lists are
 * loaded lazily, cached in static fields and guarded by locking on the file-name string objects.
 */
package com.melbevio.akhbar360.service.notification;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melbevio.akhbar360.NewsApp;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.model.news.Channel;
import com.melbevio.akhbar360.service.net.HttpClientCallBack;
import com.melbevio.akhbar360.service.news.BaseService;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.service.news.response.CategoryResponse;
import com.melbevio.akhbar360.util.FileUtil;
import com.melbevio.akhbar360.util.SettingsUtil;

import java.util.ArrayList;
import java.util.List;

public class PushService extends BaseService {
    private Context mContext;
    private static PushService service;
    /**
     * In-memory copy of the subscribed-topics file, null until getSubscribedTopics first loads it;
     * the other static list works the same way for its own file.
     */
    private static List<String> mSubscribedTopics;
    private static String SUBSCRIBED_TOPICS_FILE_NAME = "SubscribedTopics.dat";
    private static List<String> mUnsubscribedTopics;
    private static String UNSUBSCRIBED_TOPICS_FILE_NAME = "UnsubscribedTopics.dat";

    private PushService() {

    }

    /**
     * getSubscribedTopics hands back the cached list itself, so the add changes the in-memory copy
     * even if the save then fails; a topic already present is not added twice.
     */
    private void addTopic(final String topic) {
        try {
            synchronized (SUBSCRIBED_TOPICS_FILE_NAME) {
                List<String> subscribedTopics = getSubscribedTopics();
                if (!subscribedTopics.contains(topic)) subscribedTopics.add(topic);
                if (FileUtil.saveListToFile(SUBSCRIBED_TOPICS_FILE_NAME, subscribedTopics)) {
                    mSubscribedTopics = subscribedTopics;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void addUnsubscribedTopic(final String topic) {
        try {
            synchronized (UNSUBSCRIBED_TOPICS_FILE_NAME) {
                List<String> unsubscribedTopics = getUnsubscribedTopics();
                if (!unsubscribedTopics.contains(topic)) unsubscribedTopics.add(topic);
                if (FileUtil.saveListToFile(UNSUBSCRIBED_TOPICS_FILE_NAME, unsubscribedTopics)) {
                    mUnsubscribedTopics = unsubscribedTopics;
                }
            }
            // Runs after the unsubscribed lock is released, so this path never holds both locks at
            // once.
            removeTopic(topic);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lazily creates the shared instance on first call; every public entry point is reached
     * through it.
     */
    public static PushService getInstance() {
        if (service == null) {
            service = new PushService();
        }
        return service;
    }

    /**
     * Callers never get null: a failed or empty load leaves an empty list, which is cached so the
     * file is read at most once per successful load. The raw cast is unchecked, so the stored
     * elements are taken to be strings.
     */
    private List<String> getSubscribedTopics() {
        synchronized (SUBSCRIBED_TOPICS_FILE_NAME) {
            if (mSubscribedTopics != null) {
                return mSubscribedTopics;
            }
            try {
                mSubscribedTopics = (List) FileUtil.loadSavedList(SUBSCRIBED_TOPICS_FILE_NAME);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (mSubscribedTopics == null) {
                mSubscribedTopics = new ArrayList<>();
            }
            return mSubscribedTopics;
        }
    }

    @Override
    public String getAPIName() {
        return null;
    }

    /**
     * The language argument is ignored; the result is always the fixed topic "AP-AKHBAR360-BN".
     */
    private String getTopicOfApplication(String language) {
        String prefix = "AP";
        String application = "AKHBAR360";
        String postFix = "BN";
        return prefix + "-" + application + "-" + postFix;
    }

    /**
     * Category Id 7 gives "CA-7-SBN"; the prefix keeps it distinct from channel 7's "CH-7-BN". The
     * language argument is ignored.
     */
    private String getTopicOfCategory(Category category, String language) {
        String prefix = "CA";
        String postFix = "SBN";
        return prefix + "-" + category.Id + "-" + postFix;
    }

    private String getTopicOfChannel(Channel channel, String language) {
        String prefix = "CH";
        String postFix = "BN";
        return prefix + "-" + channel.Id + "-" + postFix;
    }

    private List<String> getUnsubscribedTopics() {
        synchronized (UNSUBSCRIBED_TOPICS_FILE_NAME) {
            if (mUnsubscribedTopics != null) {
                return mUnsubscribedTopics;
            }
            try {
                mUnsubscribedTopics = (List) FileUtil.loadSavedList(UNSUBSCRIBED_TOPICS_FILE_NAME);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (mUnsubscribedTopics == null) {
                mUnsubscribedTopics = new ArrayList<>();
            }
            return mUnsubscribedTopics;
        }
    }

    /**
     * The push mode setting is read again on every call, so a change of mode affects the next
     * subscribe or sync without any reset here.
     */
    private boolean isChannelPush() {
        return SettingsUtil.getPushNotificationMode(NewsApp.getNewsApp().getApplicationContext()) == SettingsUtil.PUSH_MODE_CHANNEL;
    }

    private boolean isSmartPush() {
        return SettingsUtil.getPushNotificationMode(NewsApp.getNewsApp().getApplicationContext()) == SettingsUtil.PUSH_MODE_SMART;
    }

    /**
     * Removing a topic that is absent changes nothing but still rewrites the file.
     */
    private void removeTopic(final String topic) {
        try {
            synchronized (SUBSCRIBED_TOPICS_FILE_NAME) {
                List<String> subscribedTopics = getSubscribedTopics();
                subscribedTopics.remove(topic);
                if (FileUtil.saveListToFile(SUBSCRIBED_TOPICS_FILE_NAME, subscribedTopics)) {
                    mSubscribedTopics = subscribedTopics;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void removeUnsubscribedTopic(final String topic) {
        try {
            synchronized (UNSUBSCRIBED_TOPICS_FILE_NAME) {
                List<String> unsubscribedTopics = getUnsubscribedTopics();
                unsubscribedTopics.remove(topic);
                if (FileUtil.saveListToFile(UNSUBSCRIBED_TOPICS_FILE_NAME, unsubscribedTopics)) {
                    mUnsubscribedTopics = unsubscribedTopics;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Answers from the local record of confirmed subscriptions, not from Firebase's server state.
     */
    public boolean isSubscribedApplication() {
        synchronized (SUBSCRIBED_TOPICS_FILE_NAME) {
            String topic = getTopicOfApplication("BN");
            List<String> subscribedTopics = getSubscribedTopics();
            return subscribedTopics.contains(topic);
        }
    }

    public boolean isSubscribedCategory(Category category) {
        synchronized (SUBSCRIBED_TOPICS_FILE_NAME) {
            String topic = getTopicOfCategory(category, "BN");
            List<String> subscribedTopics = getSubscribedTopics();
            return subscribedTopics.contains(topic);
        }
    }

    public boolean isSubscribedChannel(Channel channel) {
        synchronized (SUBSCRIBED_TOPICS_FILE_NAME) {
            String topic = getTopicOfChannel(channel, "BN");
            List<String> subscribedTopics = getSubscribedTopics();
            return subscribedTopics.contains(topic);
        }
    }

    /**
     * True only after a successful unsubscribe of this category that no later successful subscribe
     * has undone, and only until onModeChange clears the list.
     */
    public boolean isUnsubscribedCategory(Category category) {
        synchronized (UNSUBSCRIBED_TOPICS_FILE_NAME) {
            String topic = getTopicOfCategory(category, "BN");
            List<String> unsubscribedTopics = getUnsubscribedTopics();
            return unsubscribedTopics.contains(topic);
        }
    }

    public boolean isUnsubscribedChannel(Channel channel) {
        synchronized (UNSUBSCRIBED_TOPICS_FILE_NAME) {
            String topic = getTopicOfChannel(channel, "BN");
            List<String> unsubscribedTopics = getUnsubscribedTopics();
            return unsubscribedTopics.contains(topic);
        }
    }

    /**
     * Forgets every recorded opt-out, so on the next sync, selected categories or followed
     * channels in the new mode are subscribed instead of being unsubscribed again. The in-memory
     * list is cleared even if the save fails.
     */
    public void onModeChange() {
        synchronized (UNSUBSCRIBED_TOPICS_FILE_NAME) {
            try {
                mUnsubscribedTopics = new ArrayList<>();
                FileUtil.saveListToFile(UNSUBSCRIBED_TOPICS_FILE_NAME, mUnsubscribedTopics);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unlike the category and channel variants, this subscribes whatever the push mode is.
     */
    public void subscribeApplication(final SubscriptionListener listener) {
        String topic = getTopicOfApplication("BN");
        subscribeToPush(topic, listener);
    }

    /**
     * Outside smart mode nothing is requested and the listener is never called.
     */
    public void subscribeCategory(Category category, final SubscriptionListener listener) {
        if (isSmartPush()) {
            String topic = getTopicOfCategory(category, "BN");
            subscribeToPush(topic, listener);
        }
    }

    /**
     * Outside channel mode nothing is requested and the listener is never called.
     */
    public void subscribeChannel(Channel channel, final SubscriptionListener listener) {
        if (isChannelPush()) {
            String topic = getTopicOfChannel(channel, "BN");
            subscribeToPush(topic, listener);
        }
    }

    public void subscribeToPush(final String topic, final SubscriptionListener listener) {
        // Firebase is skipped only when the topic is recorded as subscribed and not as
        // unsubscribed. A topic found in both lists is requested again. In the skip case the
        // listener is called before this method returns.
        if (getSubscribedTopics().contains(topic) && !getUnsubscribedTopics().contains(topic)) {
            if (listener != null) {
                listener.onSubscriptionSuccessful(topic);
            }
            return;
        }
        final String logHeader = "NEWS360-PUSH";
        Log.d(logHeader, "will subscribe topic: " + topic);
        // The completion listener runs later, after Firebase answers; the lists are updated before
        // the listener is told, so its callback already sees the new state.
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                String msg = "subscribed to " + topic + " successfully";
                if (task.isSuccessful()) {
                    addTopic(topic);
                    removeUnsubscribedTopic(topic);
                    if (listener != null) {
                        listener.onSubscriptionSuccessful(topic);
                    }
                } else {
                    // A failure leaves both lists untouched, so a later call tries the request
                    // again.
                    msg = "failed to subscribed to " + topic;
                    if (listener != null) {
                        listener.onSubscriptionFailed(topic);
                    }
                }
                Log.d(logHeader, msg);
            }
        });
    }

    /**
     * With unsubscribeUnselected false, categories and channels that are not selected are left as
     * they are and are also kept off the leftover list, so they are not unsubscribed.
     */
    public void sync(final boolean unsubscribeUnselected) {
        Context context = NewsApp.getNewsApp().getApplicationContext();
        if (SettingsUtil.isPushNotificationEnabled(context)) {
            PushService.getInstance().subscribeApplication(null);
        } else {
            PushService.getInstance().unsubscribeApplication(null);
        }
        // The application topic above is handled even if this fetch fails; the empty onFailure
        // then leaves all category and channel topics unchanged.
        CategoryService.getInstance().getCategories(NewsApp.getNewsApp().getApplicationContext(), new HttpClientCallBack<CategoryResponse>() {
            @Override
            public void onFailure(Exception ex) {

            }

            @Override
            public void onSuccess(CategoryResponse categoryResponse) {
                try {
                    // topics left in this list are no longer backed by a category or channel
                    List<String> subscribed = new ArrayList<>(getSubscribedTopics());
                    // The application topic is handled before the fetch, so it must not be treated
                    // as a leftover.
                    String applicationTopic = getTopicOfApplication("BN");
                    subscribed.remove(applicationTopic);
                    for (Category category : categoryResponse.getCategories()) {
                        // An opted-out selected category is unsubscribed rather than subscribed;
                        // if its topic is recorded only as unsubscribed, unsubscribeFromPush
                        // returns at once without calling Firebase.
                        if (isSmartPush() && category.isSelected()) {
                            if (!isUnsubscribedCategory(category)) {
                                subscribeCategory(category, null);
                            } else {
                                unsubscribeCategory(category, null);
                            }
                        } else if (unsubscribeUnselected) {
                            unsubscribeCategory(category, null);
                        }
                        // The topic is dropped from the leftovers whatever branch ran above, so a
                        // known category is never unsubscribed by the cleanup loop below.
                        String categoryTopic = getTopicOfCategory(category, "BN");
                        subscribed.remove(categoryTopic);
                        // Only channels that getSubscribedChannels returns are reconciled and
                        // protected from the cleanup.
                        for (Channel channel : category.getSubscribedChannels()) {
                            String channelTopic = getTopicOfChannel(channel, "BN");
                            subscribed.remove(channelTopic);
                            if (isChannelPush() && channel.status == Channel.STATUS_FOLLOWED) {
                                if (!isUnsubscribedChannel(channel)) {
                                    subscribeChannel(channel, null);
                                } else {
                                    unsubscribeChannel(channel, null);
                                }
                            } else if (unsubscribeUnselected) {
                                unsubscribeChannel(channel, null);
                            }
                        }
                    }
                    // For example, with {"AP-AKHBAR360-BN", "CA-7-SBN", "CH-99-BN"} subscribed and
                    // category 7 listing no channel 99, only "CH-99-BN" is unsubscribed here.
                    for (String topic : subscribed) {
                        unsubscribeFromPush(topic, null);
                    }
                } catch (Exception ex) {
                    // An exception stops the loop partway; requests already issued still complete
                    // and update the lists.
                    ex.printStackTrace();
                }
            }
        });
    }

    public void unsubscribeApplication(final SubscriptionListener listener) {
        String topic = getTopicOfApplication("BN");
        unsubscribeFromPush(topic, listener);
    }

    public void unsubscribeCategory(Category category, final SubscriptionListener listener) {
        String topic = getTopicOfCategory(category, "BN");
        unsubscribeFromPush(topic, listener);
    }

    public void unsubscribeChannel(Channel channel, final SubscriptionListener listener) {
        String topic = getTopicOfChannel(channel, "BN");
        unsubscribeFromPush(topic, listener);
    }

    public void unsubscribeFromPush(final String topic, final SubscriptionListener listener) {
        // Mirror of the check in subscribeToPush: Firebase is skipped only when the topic is
        // recorded as unsubscribed and not as subscribed.
        if (getUnsubscribedTopics().contains(topic) && !getSubscribedTopics().contains(topic)) {
            if (listener != null) {
                listener.onUnsubscriptionSuccessful(topic);
            }
            return;
        }
        final String logHeader = "NEWS360-PUSH";
        Log.d(logHeader, "will unsubscribe topic: " + topic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                String msg = "unsubscribed from " + topic + " successfully";
                if (task.isSuccessful()) {
                    // The topic leaves the subscribed list before it joins the unsubscribed one;
                    // addUnsubscribedTopic calls removeTopic again, which changes nothing here.
                    removeTopic(topic);
                    addUnsubscribedTopic(topic);
                    if (listener != null) {
                        listener.onUnsubscriptionSuccessful(topic);
                    }
                } else {
                    msg = "failed to unsubscribe from " + topic;
                    if (listener != null) {
                        listener.onUnsubscriptionFailed(topic);
                    }
                }
                Log.d(logHeader, msg);
            }
        });
    }

    /**
     * On the fast path a callback runs before the calling method returns; otherwise it runs from
     * the Firebase task's completion listener.
     */
    public interface SubscriptionListener {
        void onSubscriptionFailed(String topic);

        void onSubscriptionSuccessful(String topic);

        void onUnsubscriptionFailed(String topic);

        void onUnsubscriptionSuccessful(String topic);
    }
}
