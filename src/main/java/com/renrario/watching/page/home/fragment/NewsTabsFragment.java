/*
 * Shows news as swipeable tabs, with one NewsListFragment page per channel. Channels come from
 * ConfigCache first, then from channels.json in the assets, and are otherwise null, which leaves
 * the pager with no pages. The page list is built once in the same order as the channels, and both
 * lists are handed to ChannelPagerAdapter. A styled tab strip is attached whose taps either
 * trigger a refresh of the current list or record a category switch. The adapter returns cached
 * pages and builds new ones for slots it cleared in destroyItem.
 */
package com.renrario.watching.page.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrario.watching.R;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.common.cache.ConfigCache;
import com.renrario.watching.common.fragment.BaseListFragment;
import com.renrario.watching.page.home.model.Channel;
import com.renrario.watching.page.home.model.ChannelWrapper;
import com.renrario.watching.page.news.event.RefreshTriggerEvent;
import com.renrario.watching.page.news.fragment.NewsListFragment;
import com.renrario.watching.presenter.NewsPresenter;
import com.renrario.watching.utils.CollectionUtils;
import com.renrario.watching.utils.FileUtils;
import com.renrario.watching.utils.JsonUtils;
import com.renrario.watching.utils.ua.UserActionManager;
import com.renrario.watching.view.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class NewsTabsFragment extends BaseListFragment {
    private ViewPager viewPager;
    private ChannelPagerAdapter pagerAdapter;
    private List<Channel> channels = new ArrayList<>();
    /**
     * Indexed like channels; ChannelPagerAdapter holds this same list and sets entries to null as
     * it destroys pages.
     */
    private List<NewsListFragment> fragments = new ArrayList<>();
    private PagerSlidingTabStrip tabStrip;
    private NewsPresenter presenter;

    public static NewsTabsFragment newInstance() {
        return new NewsTabsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new NewsPresenter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return wrapWithLayout(inflater.inflate(R.layout.fragment_news, container, false));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A cached config is used only if it holds at least one channel; an empty cached list
        // falls through to the asset file.
        ChannelWrapper config = ConfigCache.defaultConfig(ChannelWrapper.class, false);
        if(config != null && CollectionUtils.isNotEmpty(config.channels)){ //首先尝试从ConfigCache中取
            channels = config.channels;
        } else { //如果没有，则尝试从APK文件中取出asset目录的文本文件
            String channelText = FileUtils.readAssetText(TTYCApplication.getInstance(), "channels.json");
            if(!TextUtils.isEmpty(channelText)){
                // Parsed with the shared Gson; a file without a channels field leaves channels
                // null, so no pages are built.
                channels = JsonUtils.gson.fromJson(channelText, ChannelWrapper.class).channels;
            } else {
                channels = null;
            }
        }
        // One page fragment per channel in the same order, so an index in fragments matches the
        // same index in channels. No channel list gives no pages.
        if (channels != null) {
            for (Channel channel : channels) {
                fragments.add(NewsListFragment.newInstance(channel));
            }
        }
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Uses the child fragment manager, so the pages are owned by this fragment rather than by
        // the activity.
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        // The adapter keeps these same list objects, so nulling entries in fragments later is
        // visible to both.
        pagerAdapter.setData(channels, fragments);
        viewPager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.news_menu_indicator);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClicked(int currentIndex, int position) {
                // Tapping the tab that is already selected posts a RefreshTriggerEvent on the app
                // bus; tapping any other tab only records the category click.
                if (currentIndex == position) {
                    //重复点击同一tab，refresh页面
                    AppComponents.getInstance().getBus().post(new RefreshTriggerEvent());
                } else {
                    //点击另一tab页
                    UserActionManager.getInstance(TTYCApplication.appContext).getApi().onZaikanCategoryClick(TTYCApplication.appContext);
                }
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
        tabStrip.setDividerPaddingTopBottom(12);//分段线..
        tabStrip.setUnderlineHeight(0);
        tabStrip.setUnderlineColor(getResources().getColor(R.color.transparent));

        //底部指示线颜色...
        tabStrip.setIndicatorHeight(2);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.a));
        //设置tab字体...
        tabStrip.setTextSize((int) (getResources().getDimension(R.dimen.D)
                / getActivity().getApplicationContext().getResources().getDisplayMetrics().scaledDensity + 0.5f));
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.a));
        tabStrip.setTextColor(getResources().getColor(R.color.e));
        tabStrip.setTabBackground(android.R.color.transparent);

        tabStrip.setFadeEnabled(true);
        tabStrip.setZoomMax(0.16f);
        tabStrip.setTabPaddingLeftRight(13);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    final class ChannelPagerAdapter extends FragmentStatePagerAdapter {
        private List<Channel> channels;
        private List<NewsListFragment> fragments;
        FragmentManager fragmentManager;

        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        public void setData(List<Channel> channels, List<NewsListFragment> fragments) {
            this.channels = channels;
            this.fragments = fragments;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild every page on
            // notifyDataSetChanged instead of keeping existing ones.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached page unless its slot was cleared by destroyItem or its channel
            // name differs from the channel at this position; e.g. after destroyItem for position
            // 2, the slot is null and 2 is below channels.size(), so a new page is built for
            // channels[2].
            NewsListFragment fragment = fragments.get(position);
            // A new fragment is built when none is cached for this position
            // or the cached one carries a channel of another name
            boolean recreate = (fragment == null) && (position < channels.size());

            recreate |= fragment != null && fragment.channel != null
                    && !fragment.channel.name.equals(channels.get(position).name);
            fragment = recreate ? NewsListFragment.newInstance(channels.get(position)) : fragment;

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns empty text only for an empty channel list; otherwise it returns the channel
            // name at the position.
            return (channels.size() > 0) ? channels.get(position).name : "";
        }

        @Override
        public int getCount() {
            // Null channels give a count of zero, so the pager shows no pages and asks for no
            // titles.
            return channels == null ? 0 : channels.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the base class removes the page, its slot is set to null so the next getItem
            // for that position builds a fresh page.
            super.destroyItem(container, position, object);
            if (position < fragments.size() && fragments.get(position) != null) {
                fragments.set(position, null);
            }
        }
    }

}
