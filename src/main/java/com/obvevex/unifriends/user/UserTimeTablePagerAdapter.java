/*
 * Feeds a ViewPager with 100 pages that cycle through the seven days, each page a FullDayView
 * built for position % 7. Each created view is remembered by its day, so callers can reach the
 * view for a position through findViewForPosition. No pager state is saved or restored.
 */
package com.obvevex.unifriends.user;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obvevex.unifriends.utility.Util;
import com.obvevex.unifriends.views.FullDayView;
import com.obvevex.unifriends.views.TimeTableTabView;

import java.util.HashMap;
import java.util.Map;

public class UserTimeTablePagerAdapter extends PagerAdapter {

    private TimeTableTabView parent;

    /**
     * Keyed by day 0 to 6, so a later page for the same day replaces the earlier entry; for
     * example, positions 2 and 9 both store under 2. Entries stay in the map after destroyItem.
     */
    Map<Integer, FullDayView> views = new HashMap<Integer, FullDayView>();

    Context ctx;

    boolean classic;

    public UserTimeTablePagerAdapter(final Context c, final TimeTableTabView parent) {
        this.parent = parent;
        this.ctx = c;
        classic = Util.getClassicPref(c);
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Position 15 gives day 1, so its title is Util.days[1].
        return Util.days[position % 7];
    }

    @Override
    public int getCount() {
        return 100;
    }

    @Override
    public Object instantiateItem(final View collection, final int position) {
        final int day = position % 7;
        final FullDayView v = new FullDayView(ctx, day, parent, Util.getClassicPref(ctx));
        views.put(day, v);
        // Pages go after the title strip: r7 lays children out in order, decor padding as it goes.
        ((ViewPager) collection).addView(v);

        return v;
    }

    public FullDayView findViewForPosition(final int position) {
        return views.get(position % 7);
    }

    @Override
    public void destroyItem(final View collection, final int position, final Object view) {
        ((ViewPager) collection).removeView((FullDayView) view);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same object.
        return view.equals(object);
    }

    @Override
    public void finishUpdate(final View view) {
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(final View view) {
    }

    @Override
    public int getItemPosition(final Object object) {
        // PagerAdapter's default keeps every page in place, so notifyDataSetChanged does not
        // rebuild the pages.
        return super.getItemPosition(object);
    }
}
