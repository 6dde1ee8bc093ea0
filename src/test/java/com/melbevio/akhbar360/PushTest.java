package com.melbevio.akhbar360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melbevio.akhbar360.model.news.Channel;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.service.notification.PushService;
import com.melbevio.akhbar360.service.notification.SportFirebaseMessagingService;
import com.melbevio.akhbar360.util.FileUtil;
import com.melbevio.akhbar360.util.IntentUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 13: push topics kept in step with the followed sources, and received messages broadcast.
 */
public class PushTest extends NewsAppTestBase {

    /** Records which listener call came, if any. */
    static class Recorder implements PushService.SubscriptionListener {
        /**
         * An AtomicReference makes the callback's write visible to the thread polling in
         * waitUntil. Each callback overwrites the value, so only the latest outcome is kept.
         */
        final AtomicReference<String> result = new AtomicReference<>();

        /**
         * The asserted strings below, such as "subscribed: CH-7-BN", are built by these callbacks
         * as outcome, colon and topic, so changing a prefix breaks those assertions.
         */
        @Override
        public void onSubscriptionFailed(String topic) {
            result.set("subscription failed: " + topic);
        }

        @Override
        public void onSubscriptionSuccessful(String topic) {
            result.set("subscribed: " + topic);
        }

        @Override
        public void onUnsubscriptionFailed(String topic) {
            result.set("unsubscription failed: " + topic);
        }

        @Override
        public void onUnsubscriptionSuccessful(String topic) {
            result.set("unsubscribed: " + topic);
        }
    }

    @Test
    public void syncSubscribesFollowedChannelsAndKeepsAnOptOutUntilTheModeChanges() {
        finishOnboardingFollowing(1);
        PushService push = PushService.getInstance();
        // The test expects channel 101 to be among the sources followed during onboarding, since
        // sync below must subscribe it.
        Channel channel = CategoryService.getInstance().getChannelByID(101);

        push.sync(true);
        waitUntil("the topics", () -> push.isSubscribedApplication() && push.isSubscribedChannel(channel));

        push.unsubscribeChannel(channel, null);
        // No listener is passed, so the opt-out is observed only through isUnsubscribedChannel and
        // isSubscribedChannel.
        waitUntil("the opt-out", () -> push.isUnsubscribedChannel(channel) && !push.isSubscribedChannel(channel));
        push.sync(true);
        // A lasting non-subscription cannot be awaited, so the sync gets a fixed 500 ms before the
        // check that it did not re-subscribe the opted-out channel.
        runFor(500);
        assertFalse(push.isSubscribedChannel(channel));

        // After onModeChange, the next sync must subscribe the channel again and clear its
        // opt-out.
        push.onModeChange();
        push.sync(true);
        waitUntil("the topic again", () -> push.isSubscribedChannel(channel) && !push.isUnsubscribedChannel(channel));
    }

    @Test
    public void aSubscribedTopicAnswersAtOnceAndARejectedOneLeavesTheListsAlone() {
        PushService push = PushService.getInstance();
        Recorder first = new Recorder();
        push.subscribeToPush("CH-7-BN", first);
        waitUntil("the subscription", () -> first.result.get() != null);
        assertEquals("subscribed: CH-7-BN", first.result.get());

        // Already subscribed: the listener is answered before any task could complete.
        Recorder second = new Recorder();
        push.subscribeToPush("CH-7-BN", second);
        assertEquals("subscribed: CH-7-BN", second.result.get());

        Recorder rejected = new Recorder();
        push.subscribeToPush("not a topic", rejected);
        waitUntil("the rejection", () -> rejected.result.get() != null);
        assertEquals("subscription failed: not a topic", rejected.result.get());
        push.unsubscribeFromPush("not a topic", rejected);
        // rejected already holds the subscription failure, so a non-null check would pass at once.
        // Waiting for the "unsubscription" prefix waits for the second callback.
        waitUntil("the rejection", () -> rejected.result.get().startsWith("unsubscription"));
        assertEquals("unsubscription failed: not a topic", rejected.result.get());
        // Only the successful topic is saved. The rejected subscription added nothing to
        // SubscribedTopics.dat.
        assertEquals(List.of("CH-7-BN"), FileUtil.loadSavedList("SubscribedTopics.dat"));
        // A missing UnsubscribedTopics.dat, read as null, passes as well as a file without the
        // rejected topic.
        assertFalse(FileUtil.loadSavedList("UnsubscribedTopics.dat") != null
                && FileUtil.loadSavedList("UnsubscribedTopics.dat").contains("not a topic"));

        // Two quick opt-outs of one topic, then a subscription, leave no opt-out behind.
        Recorder optOut = new Recorder();
        Recorder secondOptOut = new Recorder();
        // Neither opt-out is awaited before the next is issued, so the second starts while the
        // first may still be pending.
        push.unsubscribeFromPush("CH-7-BN", optOut);
        push.unsubscribeFromPush("CH-7-BN", secondOptOut);
        waitUntil("both opt-outs", () -> optOut.result.get() != null && secondOptOut.result.get() != null);
        Recorder again = new Recorder();
        push.subscribeToPush("CH-7-BN", again);
        waitUntil("the subscription", () -> again.result.get() != null);
        assertFalse(FileUtil.loadSavedList("UnsubscribedTopics.dat").contains("CH-7-BN"));
    }

    @Test
    public void receivedMessagesAreBroadcastWithOrWithoutANotification() {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra(RemoteMessage.KEY_BODY, "خبر عاجل").putExtra(RemoteMessage.KEY_CLICK_ACTION, "OPEN_ARTICLE");
        Robolectric.buildService(SportFirebaseMessagingService.class, message).create().startCommand(0, 1);
        Robolectric.buildService(SportFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)).create().startCommand(0, 2);

        // The broadcasts are read without waiting, so onMessageReceived must broadcast before it
        // returns.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Filtering by action ignores other broadcasts the shadow recorded. Two means one each for
        // the notification message and the data-only one.
        assertEquals(2, broadcasts.stream().filter(i -> IntentUtil.ACTION_ON_MESSAGE_RECEIVED.equals(i.getAction())).count());
    }
}
