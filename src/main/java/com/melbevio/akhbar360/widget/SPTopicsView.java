/*
 * Shows a category's topics as a row of rounded buttons that can scroll sideways. Construction
 * inflates custom_view_topics into this layout. loadData asks TopicsService for the topics, then,
 * on the UI thread, either hides the whole view on failure or passes the list to setData. setData
 * merges the topics, leaves out the topic shown by the current fragment (and any topic whose
 * children include it), adds a button for each remaining topic that opens its newsfeed, and
 * scrolls to the right end. The findViewById calls in setData depend on setup having added the
 * inflated layout first.
 */
package com.melbevio.akhbar360.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.activity.ContainerActivity;
import com.melbevio.akhbar360.fragment.BaseFragment;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.model.news.Topic;
import com.melbevio.akhbar360.service.net.HttpClientCallBack;
import com.melbevio.akhbar360.service.news.TopicsService;
import com.melbevio.akhbar360.service.news.response.TopicsResponse;
import com.melbevio.akhbar360.util.IntentUtil;

import java.util.ArrayList;

public class SPTopicsView extends SPLinearLayoutTransparent {

    public SPTopicsView(Context context) {
        super(context);
        setup();
    }

    public SPTopicsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SPTopicsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public SPTopicsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    /**
     * Returns the topic of the fragment currently in framelayout_content, but only when the
     * context is a ContainerActivity and that fragment is a BaseFragment. It returns null in every
     * other case, including when that fragment has no topic, and then setData skips nothing.
     */
    private Topic getIgnoreTopic(Context context) {
        if (context instanceof ContainerActivity) {
            Fragment fragment = ((ContainerActivity) context).getSupportFragmentManager().findFragmentById(R.id.framelayout_content);
            if (fragment instanceof BaseFragment) {
                if (((BaseFragment) fragment).getTopic() != null) {
                    return ((BaseFragment) fragment).getTopic();
                }
            }
        }
        return null;
    }

    private void setup() {
        // Inflated with a null root, so the layout's own root params are dropped; the params below
        // make it match the parent's width and wrap its height.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_view_topics, null);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(view, layoutParam);
    }

    public void loadData(final Activity activity, final Category category) {
        // The callback results are passed to runOnUiThread so views are touched only on the UI
        // thread. Every exception is caught and ignored, both while posting and inside the
        // runnables, so a failure at either stage just leaves the view as it was.
        TopicsService.getInstance().getTopics(category, new HttpClientCallBack<TopicsResponse>() {

            @Override
            public void onFailure(Exception ex) {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Hides the whole view, not just the inner topics row that setData
                                // toggles.
                                SPTopicsView.this.setVisibility(View.GONE);

                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception ex2) {
                }
            }

            @Override
            public void onSuccess(final TopicsResponse response) {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The activity passed to loadData becomes setData's context, which
                                // getIgnoreTopic then checks for ContainerActivity.
                                SPTopicsView.this.setData(activity, response.getTopics(), category);

                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    public void setData(final Context context, final ArrayList<Topic> data, final Category category) {
        // From here on only the merged list is used; a null result is handled by the null check
        // further down.
        final ArrayList<Topic> topics = Topic.mergeTopics(data);
        LinearLayout lyTopics = findViewById(R.id.linearlayout_topics);
        final HorizontalScrollView horizontalScrollView = findViewById(R.id.horizontalscrollview);
        // Clearing first means a repeated call replaces the buttons instead of adding more.
        lyTopics.removeAllViews();
        Topic ignoreTopic = getIgnoreTopic(context);
        if (topics != null && topics.size() > 0) {

            for (int i = 0; i < topics.size(); i++) {
                final Topic topic = topics.get(i);


                // A topic is skipped if it equals the ignored topic or if its childs list contains
                // it. For example, if the current fragment shows topic B and topic A has childs
                // [B, C], neither A nor B gets a button, but C still can if it also appears at the
                // top level.
                if (ignoreTopic != null) {
                    if (topic.equals(ignoreTopic)) {
                        continue;
                    } else {
                        if (topic.childs != null && topic.childs.contains(ignoreTopic)) {
                            continue;
                        }
                    }
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                Button button = new SPRoundedButton(getContext());
                // Padding and margins are given in raw pixels, not dp, so on a screen with density
                // 2 the 8-pixel padding is only 4 dp.
                button.setPadding(8, 8, 8, 8);
                params.setMargins(4, 0, 4, 0);
                button.setText(topic.Name);
                // topic and category are final locals captured by each listener, so each button
                // opens its own topic.
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IntentUtil.openNewsfeed(context, topic, category);
                    }
                });
                lyTopics.addView(button, params);
            }

            // The scroll is posted with a short delay so it runs after the new buttons have been
            // added and laid out, rather than against the row before it was filled.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    horizontalScrollView.fullScroll(FOCUS_RIGHT);
                }
            }, 10L);
            // Becomes visible even if every topic was skipped, which leaves the row empty.
            lyTopics.setVisibility(View.VISIBLE);
        } else {
            lyTopics.setVisibility(View.GONE);
        }
    }
}
