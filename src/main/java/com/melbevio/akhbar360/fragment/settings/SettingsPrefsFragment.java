/*
 * Builds the settings screen from R.xml.settings and keeps each list preference's summary in step
 * with its stored value, both at creation and on every change. Other entries run actions when
 * clicked: sharing the app, contacting, the history and read-later article stores, and a night
 * mode toggle that rebinds the list and broadcasts the theme change. A notification mode change
 * only sets mDidNotificationModeChange; onPause acts on that flag by notifying PushService and
 * syncing, then clears it.
 */
package com.melbevio.akhbar360.fragment.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.service.news.ArticleService;
import com.melbevio.akhbar360.service.news.ArticlesService;
import com.melbevio.akhbar360.service.notification.PushService;
import com.melbevio.akhbar360.util.IntentUtil;
import com.melbevio.akhbar360.util.SettingsUtil;
import com.melbevio.akhbar360.util.ShareUtil;

public class SettingsPrefsFragment extends PreferenceFragmentCompat {

    /**
     * Set by the notification mode listener and reset in onPause, so several changes during one
     * visit lead to a single PushService sync.
     */
    private boolean mDidNotificationModeChange = false;

    /**
     * Finds the position of value in the values array and shows the title at the same position as
     * the preference summary.
     */
    protected void updateSummary(Object value, int titlesResourceId, int valuesResourceId, String preferenceKey) {

        try {
            String[] preferenceTitles = getContext().getResources().getStringArray(titlesResourceId);
            String[] preferenceValues = getContext().getResources().getStringArray(valuesResourceId);


            // Matching is case-insensitive on value.toString(). Example: if the values array held
            // "0", "1", "2", a value of "2" stops the loop at index 2 and shows the third title.
            // With no match the index ends equal to the array length, so the lookup throws and the
            // catch leaves the summary unchanged. A null value or a missing preference key ends
            // the same way.
            int currentPreferenceIndex = 0;
            for (String preferenceValue : preferenceValues) {
                if (preferenceValue.equalsIgnoreCase(value.toString())) {
                    break;
                }

                currentPreferenceIndex += 1;
            }

            getPreferenceScreen().findPreference(preferenceKey).setSummary(preferenceTitles[currentPreferenceIndex]);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);

        // get a reference to the default SharedPreferences object for this app's settings
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Values are read as strings, so these list entries must store strings. The second
        // argument is used when nothing has been saved yet.
        updateSummary(sharedPreferences.getString("pref_key_newsfeed_viewtype", "0"),
                R.array.pref_view_type, R.array.pref_view_type_values, "pref_key_newsfeed_viewtype");

        getPreferenceScreen().findPreference("pref_key_newsfeed_viewtype").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The summary uses newValue because the preference has not stored it yet when the
                // listener runs; returning true lets it be saved.
                updateSummary(newValue, R.array.pref_view_type,
                        R.array.pref_view_type_values, "pref_key_newsfeed_viewtype");
                return true;
            }
        });

        updateSummary(sharedPreferences.getString("pref_key_newsfeed_sorting", "1"),
                R.array.pref_sorting_type, R.array.pref_sorting_type_values, "pref_key_newsfeed_sorting");

        getPreferenceScreen().findPreference("pref_key_newsfeed_sorting").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                updateSummary(newValue, R.array.pref_sorting_type,
                        R.array.pref_sorting_type_values, "pref_key_newsfeed_sorting");
                return true;
            }
        });

        updateSummary(sharedPreferences.getString("pref_key_newsfeed_font_size", "16"),
                R.array.pref_font_size, R.array.pref_font_size_values, "pref_key_newsfeed_font_size");

        getPreferenceScreen().findPreference("pref_key_newsfeed_font_size").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                updateSummary(newValue, R.array.pref_font_size,
                        R.array.pref_font_size_values, "pref_key_newsfeed_font_size");
                return true;
            }
        });

        updateSummary(sharedPreferences.getString("pref_notification_mode", "2"),
                R.array.pref_notification_mode_entries, R.array.pref_notification_mode_values, "pref_notification_mode");

        getPreferenceScreen().findPreference("pref_notification_mode").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The change is only flagged here; the push service is updated in onPause.
                mDidNotificationModeChange = true;

                updateSummary(newValue, R.array.pref_notification_mode_entries,
                        R.array.pref_notification_mode_values, "pref_notification_mode");
                return true;
            }
        });

        getPreferenceScreen().findPreference("pref_key_share").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                try {
                    ShareUtil.shareApp(getContext());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Returning false means the listener did not handle the click, so the preference's
                // own click handling still runs.
                return false;
            }
        });

        getPreferenceScreen().findPreference("pref_key_contact_us").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                try {
                    ShareUtil.contactUs(getActivity());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        });

        getPreferenceScreen().findPreference("pref_key_cache_history").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                try {
                    ArticleService.getInstance().saveHistoryArticle(getContext(), null, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        });

        getPreferenceScreen().findPreference("pref_key_cache_read_later").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                try {
                    ArticlesService.getInstance().saveReadLaterArticle(getContext(), null, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        });

        getPreferenceScreen().findPreference("pref_key_night_mode").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                try {
                    SettingsUtil.resetCachedData();

                    if (getListView() != null) {

                        RecyclerView.Adapter adapter = getListView().getAdapter();

                        // Setting the adapter to null and back makes the RecyclerView drop and
                        // rebind every row so they redraw after the cache reset. The first visible
                        // position is saved before and scrolled back to afterwards, so the list
                        // does not jump to the top.
                        int firstItem = ((LinearLayoutManager) getListView().getLayoutManager()).findFirstVisibleItemPosition();
                        getListView().setAdapter(null);
                        getListView().setAdapter(adapter);

                        getListView().getAdapter().notifyDataSetChanged();
                        getListView().invalidate();
                        ((LinearLayoutManager) getListView().getLayoutManager()).scrollToPosition(firstItem);

                        // The broadcast is sent only when the list exists, since it sits inside
                        // the null check.
                        IntentUtil.sendBroadcastOnThemeModeChanged(getContext());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Returning false keeps the default click handling, so the toggle still goes
                // ahead.
                return false;
            }
        });

        // Repeats the click listener's refresh when the value changes; returning true lets the new
        // value be stored.
        getPreferenceScreen().findPreference("pref_key_night_mode").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                try {
                    SettingsUtil.resetCachedData();

                    if (getListView() != null) {

                        RecyclerView.Adapter adapter = getListView().getAdapter();

                        int firstItem = ((LinearLayoutManager) getListView().getLayoutManager()).findFirstVisibleItemPosition();
                        getListView().setAdapter(null);
                        getListView().setAdapter(adapter);

                        getListView().getAdapter().notifyDataSetChanged();
                        getListView().invalidate();
                        ((LinearLayoutManager) getListView().getLayoutManager()).scrollToPosition(firstItem);

                        IntentUtil.sendBroadcastOnThemeModeChanged(getContext());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // The cache reset runs on every pause, whether or not anything changed.
            SettingsUtil.resetCachedData();


            if (mDidNotificationModeChange) {

                // onModeChange is called before sync(true). The flag is then cleared, so a later
                // pause does not sync again without a new change.
                PushService.getInstance().onModeChange();

                PushService.getInstance().sync(true);

                mDidNotificationModeChange = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
