/*
 * Supplies a fixed number of tutorial pages to a pager, creating one TutorialFragmentPage for each
 * position.
 */
package com.dravitro.listadapters;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentPagerAdapter;

import com.dravitro.menu.help.tutorial.TutorialFragmentPage;

public class IntroductionPagerAdapter extends FragmentPagerAdapter {

    private int pagerCount;

    public IntroductionPagerAdapter(FragmentManager manager, int pagerCount) {
        super(manager);

        this.pagerCount = pagerCount;
    }

    @Override
    public Fragment getItem(int position) {

        // Pages are numbered from 1, so position 0 becomes page 1 and the last page is pagerCount.
        return new TutorialFragmentPage().newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return this.pagerCount;
    }
}
