package com.talrenix.cma;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Serves the intro pages without end: page index i shows view i % size, so the carousel's ever
 * growing page index always has a page.
 */
public class MyViewPagerAdapter extends PagerAdapter {
    private final ArrayList<View> mViews;

    public MyViewPagerAdapter(ArrayList views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position % mViews.size());
        // The same view may still sit in another pager or at an earlier position.
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (((View) object).getParent() == container)
            container.removeView((View) object);
    }
}
