/*
 * Lets the user pick a push notification mode with three radio buttons. When Next is tapped, it
 * stores the choice through SettingsUtil and switches the hosting ContainerActivity to the
 * recommended sources screen. Nothing is fetched: loadData renders at once, and renderData just
 * hides the loading view.
 */
package com.melbevio.akhbar360.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.activity.ContainerActivity;
import com.melbevio.akhbar360.fragment.BaseFragment;
import com.melbevio.akhbar360.util.SettingsUtil;

public class NotificationsFragment extends BaseFragment {

    RadioButton radioSmart;
    RadioButton radioChannels;
    RadioButton radioNoNotification;

    @Override
    public int getMenuResourceId() {
        return R.menu.next_menu;
    }

    @Override
    public void showViewsForLoading() {

    }

    @Override
    public void hideViewsForLoading() {

    }

    @Override
    public void loadData() {

        super.loadData();

        renderData();
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, whereas the newsfeed pager returns false when it cannot go back.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Views are looked up only when the content view is first inflated, and the toolbar title
        // and night mode flag are set at that point too.
        if (contentView == null) {
            contentView = (ViewGroup) inflater.inflate(R.layout.fragement_breaking_news, container, false);

            setupToolbar(getString(R.string.breaking_news_settings), false);

            SettingsUtil.setNightModeFlag(getAppCompatActivity(), true);

            radioSmart = contentView.findViewById(R.id.radiobutton_smart);

            radioChannels = contentView.findViewById(R.id.radiobutton_channels);

            radioNoNotification = contentView.findViewById(R.id.radiobutton_no_notification);
        }

        return contentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_menu_next) {

            // Smart takes priority over channels if both report checked, and when neither is
            // checked the mode falls to PUSH_MODE_NO. The cast that follows requires the host to
            // be a ContainerActivity, and any ClassCastException there is not caught.
            if (radioSmart.isChecked()) {
                SettingsUtil.setPushNotificationMode(getContext(), SettingsUtil.PUSH_MODE_SMART);
            } else if (radioChannels.isChecked()) {
                SettingsUtil.setPushNotificationMode(getContext(), SettingsUtil.PUSH_MODE_CHANNEL);
            } else {
                SettingsUtil.setPushNotificationMode(getContext(), SettingsUtil.PUSH_MODE_NO);
            }

            ((ContainerActivity) getAppCompatActivity()).replace(ContainerActivity.FRAGMENT_RECOMMENDED_SOURCES);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void renderData() {
        super.renderData();

        // With no data to wait for, the loading view is hidden straight after base rendering.
        hideLoadingView();
    }

    @Override
    public void retryAgain() {

    }
}
