/*
 * Feeds a view pager for one picture item. It makes one browse page per image segment, followed by
 * one related-pictures page when the related news list is non-empty. setSegments builds all browse
 * fragments up front and setNewsList adds or drops the last page, and each calls
 * notifyDataSetChanged. destroyItem clears a page's cached fragment so that getItem builds a fresh
 * one next time. setSegments has to run before getItem or destroyItem, because both read the
 * fragments array.
 */
package com.renrario.watching.page.pic.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.renrario.watching.model.News;
import com.renrario.watching.model.NewsDetail;
import com.renrario.watching.page.pic.fragment.PicDetailBrowseFragment;
import com.renrario.watching.page.pic.fragment.RelatePicsFragment;

import java.util.ArrayList;
import java.util.List;

public final class PicDetailPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private PicDetailBrowseFragment[] fragments;
    private RelatePicsFragment newsFragment;
    private List<News> newsList;
    private ArrayList<NewsDetail.NewsSegment> segments;

    public PicDetailPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public final int getCount() {
        int i = 0;
        if(this.segments != null) {
            i = this.segments.size();
            boolean hasNews = this.newsList != null && this.newsList.size() > 0;
            if(hasNews) {
                i += 1;
            }
        }
        return i;
    }

    @Override
    public final Fragment getItem(int i) {
        // Indexes below fragments.length are image pages. Any later index is the related page,
        // which is created from newsList on first use and then cached.
        if(i < this.fragments.length) {
            PicDetailBrowseFragment fragment = this.fragments[i];
            if(fragment == null) {
                return PicDetailBrowseFragment.newInstance(segments.get(i).image);
            }
            return fragment;
        }

        if(this.newsFragment == null) {
            this.newsFragment = RelatePicsFragment.newInstance((ArrayList<News>) newsList);
        }
        return this.newsFragment;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int idx, Object item) {
        super.destroyItem(viewGroup, idx, item);
        // The index alone decides which cache is cleared: any index at or past the segment count
        // means the related page.
        if(idx < this.fragments.length) {
            this.fragments[idx] = null;
        } else {
            this.newsFragment = null;
        }
    }

    public final void setSegments(ArrayList<NewsDetail.NewsSegment> segments) {
        this.segments = segments;
        // segments must not be null. A new array replaces any earlier fragments, and each slot is
        // filled at once with a fragment for that segment's image.
        int size = segments.size();
        this.fragments = new PicDetailBrowseFragment[size];
        for(int i = 0; i < size; i++) {
            this.fragments[i] = PicDetailBrowseFragment.newInstance(this.segments.get(i).image);
        }
        notifyDataSetChanged();
    }

    public final void setNewsList(List<News> newsList) {
        this.newsList = newsList;
        notifyDataSetChanged();
    }
}
