/*
 * Pager adapter base whose saveState returns null, so the ViewPager keeps no saved fragment states
 * for its pages when it saves its own state.
 */
package com.melbevio.akhbar360.adapter.pager;

import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class BaseFragmentStatePagerAdapter  extends FragmentStatePagerAdapter {
    public BaseFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Parcelable saveState() {
        return null;
    }
}
