package com.obvevex.unifriends.social;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obvevex.unifriends.ServerTimeTable;
import com.obvevex.unifriends.utility.Util;
import com.obvevex.unifriends.views.FriendTimeTableView;

/**
 * Pager of a friend's timetable: seven pages, Monday first, each a FriendDayView of that day.
 */
public class FriendTimeTablePagerAdapter extends PagerAdapter {

    private FriendTimeTableView parent;

    Context ctx;

    ServerTimeTable timeTable;

    public FriendTimeTablePagerAdapter(final Context c, final FriendTimeTableView parent,
            final ServerTimeTable timeTable) {
        this.parent = parent;
        this.ctx = c;
        this.timeTable = timeTable;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return Util.days[position];
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public Object instantiateItem(final View collection, final int position) {
        final FriendDayView v = new FriendDayView(ctx, position, parent, timeTable.getDays()[position],
                Util.getClassicPref(ctx));
        // Pages go after the title strip: r7 lays children out in order, decor padding as it goes.
        ((ViewPager) collection).addView(v);
        return v;
    }

    @Override
    public void destroyItem(final View collection, final int position, final Object view) {
        ((ViewPager) collection).removeView((FriendDayView) view);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view.equals(object);
    }
}
