/*
 * Shows one channel's news feed in a pull-to-refresh list: pulling down fetches newer items,
 * reaching the end fetches older ones, and an error view retries the first load. loadNews builds a
 * request from the adapter's first or last item time, runs it through NewsPresenter, and records
 * refresh times in RefreshManager. On success it adds the results to the adapter's list and moves
 * the read-tag marker. A single loading flag keeps one request in flight at a time. Item clicks
 * open detail, picture or web screens and send click feedback. The shield menu removes an item and
 * hands its read tag on to another item.
 */
package com.renrario.watching.page.news.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.watching.R;
import com.renrario.watching.TTYCApplication;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.common.adapter.ArrayListAdapter;
import com.renrario.watching.common.fragment.BaseFragment;
import com.renrario.watching.model.News;
import com.renrario.watching.page.home.model.Channel;
import com.renrario.watching.page.news.FeedbackAction;
import com.renrario.watching.page.news.NewsViewType;
import com.renrario.watching.page.news.RefreshManager;
import com.renrario.watching.page.news.activity.NewsDetailActivity;
import com.renrario.watching.page.news.activity.NewsWebActivity;
import com.renrario.watching.page.news.event.RefreshTriggerEvent;
import com.renrario.watching.page.news.view.FloatPopMenu;
import com.renrario.watching.page.news.view.NewsView;
import com.renrario.watching.page.pic.activity.PicDetailActivity;
import com.renrario.watching.presenter.NewsPresenter;
import com.renrario.watching.presenter.model.NewsRequestMode;
import com.renrario.watching.presenter.model.NewsRequestMode.Direction;
import com.renrario.watching.utils.CollectionUtils;
import com.renrario.watching.utils.ua.UserActionManager;
import com.renrario.watching.view.widget.FooterView;
import com.squareup.otto.Subscribe;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsListFragment extends BaseFragment {
    private static final String TAG = NewsListFragment.class.getSimpleName();

    PullToRefreshListView refreshListView;
    TextView emptyMsgView;
    FooterView footerView;
    /**
     * Rebuilt in each onViewCreated; the click listener and shield menu reach the current one
     * through this field.
     */
    NewsListAdapter adapter;

    private ListView listView;
    public Channel channel;
    private NewsPresenter presenter;
    private boolean userVisible;//可见状态
    /**
     * Set only at the end of onViewCreated, so setUserVisibleHint never touches refreshListView or
     * channel before they exist.
     */
    private boolean viewCreated;

    /**
     * Kept across calls so one builder serves every shield menu; popMenu holds the menu last built
     * from it.
     */
    private FloatPopMenu.FloatPopMenuBuilder menuBuilder;
    private FloatPopMenu popMenu;

    /**
     * The channel travels in the arguments Bundle, so it survives fragment recreation;
     * onViewCreated reads it back under the same "channel" key.
     */
    public static NewsListFragment newInstance(Channel channel) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("channel", channel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment instance keeps one presenter for its whole life, across view recreation.
        presenter = new NewsPresenter(getContext());
        // Clears the guard so the first loadNews call after creation is not skipped.
        loading = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);
        return wrapWithLayout(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before any loadNews call, because loadNews returns at once while channel is
        // null.
        channel = (Channel) getArguments().getSerializable("channel");
        // 初始化 RefreshListView
        emptyMsgView = (TextView) view.findViewById(R.id.tv_list_view_msg);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_list_view);
        // Only pull-down gestures refresh here; loading more is driven by the last-item-visible
        // listener below.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The footer field outlives the view, so it is reused and attached only when the list has
        // no footer yet, which keeps it from being added twice.
        if (footerView == null){
            footerView = new FooterView(getContext());
        }
        if (refreshListView.getRefreshableView().getFooterViewsCount() == 0) {
            refreshListView.getRefreshableView().addFooterView(footerView);
            footerView.setStatus(FooterView.STATUS_HIDDEN);
        }

        // The adapter is replaced on every view creation, so the list always starts empty and is
        // filled by the RESTORE load below.
        listView = refreshListView.getRefreshableView();
        adapter = new NewsListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        
        // 上拉加载更多
        refreshListView.setOnLastItemVisibleListener(() -> loadNews(Direction.MORE));

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                loadNews(Direction.REFRESH);

                // Records a drag-down refresh for this channel name after the load has started.
                UserActionManager.getInstance(getActivity()).getApi()
                        .onRefreshDragDown(getActivity(), channel.name);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                loadNews(Direction.MORE);
            }
        });
        // A failed RESTORE shows the error view; tapping it retries that same first-page load.
        getStatusView().getErrorView().setOnClickListener(v -> {
            loadNews(Direction.RESTORE);
        });
        // Registers for bus events such as RefreshTriggerEvent with each new view; the matching
        // unregister is in onDestroyView.
        AppComponents.getInstance().getBus().register(this);
        // Set before the first load, so a visibility change from here on can force a refresh.
        viewCreated = true;
        // 加载第一页数据
        loadNews(Direction.RESTORE);
    }

    /**
     * A visible fragment refreshes only if its channel's last recorded refresh is over 5 minutes
     * old (300000 ms). With no record, refreshTime stays 0, so the check passes and it refreshes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            if (viewCreated && userVisible){
                RefreshManager.RefreshRecord record = RefreshManager.getInstance().getRecord(channel.id);
                long refreshTime = 0;
                if (record != null) {
                    refreshTime = record.refreshTime;
                }
                if ((System.currentTimeMillis() - refreshTime) > 5 * 60 * 1000) {
                    // setRefreshing starts the pull-down refresh, which calls onPullDownToRefresh
                    // and therefore loadNews(REFRESH).
                    refreshListView.setRefreshing();
                }
            }
        } else {
            userVisible = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onViewCreated, so each view lifetime subscribes exactly once.
        AppComponents.getInstance().getBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Closes any shield menu still on screen before the fragment goes away.
        if (popMenu != null) {
            popMenu.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Maps each News item to a NewsView layout type and binds it, marking the item whose time
     * equals tagTime.
     */
    public class NewsListAdapter extends ArrayListAdapter<News> {
        private final String TAG = NewsListAdapter.class.getSimpleName();
        /**
         * Time of the item that carries the read tag; 0 means no item matches a real time.
         */
        private long tagTime;

        public NewsListAdapter(Activity activity) {
            super(activity);
        }

        public void setTagTime(long time) {
            tagTime = time;
        }

        public long getTagTime(){
            return tagTime;
        }

        /**
         * Layout choice: video and picture items have their own types. A news item with no images
         * or at least 3 images uses PIC_THREE, and one with 1 or 2 uses PIC_SINGLE. An ad follows
         * the same counts, but 1 or 2 images give PIC. Example: an ad with 1 image gives PIC, and
         * a news item with 2 gives PIC_SINGLE.
         */
        @Override
        public int getItemViewType(int position) {
            if (mList != null && mList.size() > 0) {
                News video = mList.get(position);
                if (video.isVideoType()) {
                    return NewsViewType.VIDEO.ordinal();
                } else if (video.isPicType()) {
                    return NewsViewType.PIC.ordinal();
                } else if (video.isNewsType()) {
                    return (CollectionUtils.isEmpty(video.images) || video.images.size() >= 3) ?
                            NewsViewType.PIC_THREE.ordinal() : NewsViewType.PIC_SINGLE.ordinal();
                }else if(video.isAdType()){
                    return (CollectionUtils.isEmpty(video.images) || video.images.size() >= 3) ?
                            NewsViewType.PIC_THREE.ordinal() : NewsViewType.PIC.ordinal();
                }
            }
            // Used for an empty list and for items matching none of the four types.
            return NewsViewType.PIC_THREE.ordinal();
        }

        @Override
        public int getViewTypeCount() {
            // Reports every enum value, so each ordinal returned by getItemViewType is a valid
            // type for view recycling.
            return NewsViewType.values().length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsView newsView;
            // Every row is a NewsView, so a recycled view can be cast and rebound directly.
            if (convertView != null) {
                newsView = (NewsView) convertView;
            } else {
                newsView = new NewsView(mContext);
            }
            News item = mList.get(position);
            int viewType = getItemViewType(position);
            // The listener is replaced on every bind, because a recycled view must act for its new
            // item and position and not for the old one.
            newsView.setOnNewsActionListener(new NewsView.OnNewsActionListener() {
                @Override
                public void onShield(View anchorView) {
                    showShieldMenu(anchorView, item, position);
                }

                @Override
                public void onComment(News news) {
                    String name = channel != null ? channel.name : "";
                    NewsDetailActivity.start(getActivity(), name, news.newsId, true);
                }

                @Override
                public void onTag(News news) {
                    if (channel != null && !TextUtils.isEmpty(channel.name)) {
                        UserActionManager.getInstance(getContext()).getApi()
                                .onRefreshRemindInFeed(TTYCApplication.getInstance(), channel.name);
                    }
                    // Tapping the in-feed tag triggers the same pull-down refresh as the gesture.
                    refreshListView.setRefreshing();
                }
            });
            // The third argument is true only for the item whose time equals the read-tag time.
            newsView.setData(item, viewType, tagTime == item.time);
            return newsView;
        }

    }

    /**
     * Translates the list position into an adapter index, then routes by layout type and ad open
     * type. It also marks the item read, redraws, and sends click feedback.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HeaderViewListAdapter headerAdapter =
                    (HeaderViewListAdapter) parent.getAdapter();
            NewsListAdapter adapter = (NewsListAdapter) headerAdapter.getWrappedAdapter();
            // ListView positions count header rows, so these are subtracted. Example: with one
            // header, position 3 is adapter item 2.
            int actualPosition = position - headerAdapter.getHeadersCount();
            // The load-more footer row is no item.
            if (actualPosition >= adapter.getCount()) {
                return;
            }
            int viewType = adapter.getItemViewType(actualPosition);
            News video = (News) adapter.getItem(actualPosition);
            // For PIC-type ads, "native" (any case) opens the in-app detail and any other value
            // opens the web screen. Non-ad pictures open the picture viewer.
            if (viewType == NewsViewType.PIC.ordinal()) {
                if(video.isAdType()){
                    if(video.adOpenType.equalsIgnoreCase("native")){
                        String name = channel != null ? channel.name : "";
                        NewsDetailActivity.start(getActivity(), name, video.newsId);
                    }else {
                        NewsWebActivity.start(getActivity(),video);
                    }
                } else {
                    PicDetailActivity.launch(getActivity(), video.newsId);
                }
            } else if (viewType == NewsViewType.PIC_SINGLE.ordinal()
                    || viewType == NewsViewType.PIC_THREE.ordinal()) {
                if(video.isAdType()){
                    if(video.adOpenType.equalsIgnoreCase("native")){
                        String name = channel != null ? channel.name : "";
                        NewsDetailActivity.start(getActivity(), name, video.newsId);
                    }else {
                        NewsWebActivity.start(getActivity(),video);
                    }
                }else {
                    String name = channel != null ? channel.name : "";
                    NewsDetailActivity.start(getActivity(), name, video.newsId);
                }
            }
            // The read state lives on the News object, so redrawing the adapter is enough to show
            // it.
            video.isRead = true;
            NewsListFragment.this.adapter.notifyDataSetChanged();
            // Both result and error are ignored, so a failed feedback has no visible effect.
            presenter.sendFeedback(FeedbackAction.CLICK, video).subscribe(response -> {}, e -> {});
            if (channel != null) {
                UserActionManager.getInstance(getActivity()).getApi().onViewItemDetail(getActivity(), channel.name);
            }
        }
     };

    /**
     * Bus-triggered refresh; a fragment whose user-visible hint is false ignores it.
     */
    @Subscribe
    public void refresh(RefreshTriggerEvent event) {
        if (getUserVisibleHint()) {
            refreshListView.setRefreshing();
        }
    }

    /**
     * Set at the start of loadNews and cleared in both the success and error callbacks. Without
     * it, the last-item listener and pull gestures could start overlapping requests.
     */
    boolean loading = false;
    /**
     * Used to hide the refresh-count banner 2000 ms after it appears.
     */
    Handler handler = new Handler();

    /**
     * Builds and runs one news request for the given direction. Requests are skipped while another
     * is loading or before the channel is set.
     */
    private void loadNews(Direction direction) {
        if (loading || channel == null) {
            return;
        }
        loading = true;
        // RESTORE switches to the base fragment's empty status view. Success then shows the
        // content, and failure shows the error view.
        if (direction == Direction.RESTORE) {
            showStatusEmpty();
        } else if (direction == Direction.MORE) {
            footerView.setStatus(FooterView.STATUS_LOADING);
            UserActionManager.getInstance(getActivity()).getApi()
                    .onRefreshDragUp(getActivity(), channel.name);
        }
        // RESTORE asks for 20 items and REFRESH or MORE ask for 7.
        int page = 7;
        if (direction == Direction.RESTORE) {
            page = 20;
        }
        NewsRequestMode requestMode = new NewsRequestMode();
        requestMode.channel = new Channel(channel);
        requestMode.direction = direction;
        requestMode.page = page;
        // Incremental loads anchor on existing items: REFRESH sends the first item's time and MORE
        // the last item's. With an empty list, no timestamp is set.
        if (CollectionUtils.isNotEmpty(adapter.getList())) {
            if (direction == Direction.REFRESH) {
                requestMode.timestamp = adapter.getList().get(0).time;
            } else if (direction == Direction.MORE) {
                requestMode.timestamp = adapter.getList().get(adapter.getCount() - 1).time;
            }
        }

        addSubscription(presenter.loadNews(requestMode)
                .map(newsList -> {
                    if (requestMode.direction == Direction.REFRESH) {
                        if (CollectionUtils.isNotEmpty(newsList)) {
                            long minTime = 0;
                            if (adapter != null && adapter.getCount() > 0) {
                                minTime = newsList.get(newsList.size() - 1).time;
                            }
                            RefreshManager.getInstance().markRefreshed(requestMode.channel.id
                                    , newsList.get(0).time, minTime);
                        }
                    }
                    return newsList;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newsList -> {
                    // Clears the guard first, so the next scroll or pull can load again.
                    loading = false;
                    showStatusContent();
                    refreshListView.onRefreshComplete();
                    footerView.setStatus(FooterView.STATUS_HIDDEN);
                    // REFRESH puts the new items at the top and shows their count in the banner;
                    // MORE and RESTORE append at the end.
                    if (direction == Direction.REFRESH) {
                                adapter.getList().addAll(0, newsList);
                                int count = newsList.size();
                                emptyMsgView.setText(getString(R.string.recommend_count, count));
                                // Both animations are skipped once the activity is gone or
                                // finishing; the count text is still set.
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.anim_alpha_show);
                                    animation.setInterpolator(new LinearInterpolator());
                                    emptyMsgView.setAnimation(animation);
                                    animation.start();
                                    emptyMsgView.setVisibility(View.VISIBLE);
                                }
                                handler.postDelayed(() -> {
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.anim_alpha_dismiss);
                                        animation.setInterpolator(new LinearInterpolator());
                                        emptyMsgView.setAnimation(animation);
                                        animation.start();
                                        emptyMsgView.setVisibility(View.GONE);
                                    }
                                }, 2000);
                    } else if (direction == Direction.MORE) {
                        adapter.getList().addAll(newsList);
                    } else {
                        adapter.getList().addAll(newsList);
                    }
                    // After any successful load, the tag time comes from the channel's stored
                    // read-tag time, or 0 when the channel has no record.
                    RefreshManager.RefreshRecord record = RefreshManager.getInstance().getRecord(requestMode.channel.id);
                    adapter.setTagTime(record != null ? record.readTagTime : 0);
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    loading = false;
                    refreshListView.onRefreshComplete();
                    footerView.setStatus(FooterView.STATUS_HIDDEN);
                    if (direction == Direction.RESTORE) {
                        showStatusError();
                    }
                }));
    }

    /**
     * Opens a pop menu at anchorView for the item at position. Choosing shield removes the item,
     * moves the read tag if needed, and sends shield feedback.
     */
    public void showShieldMenu(View anchorView, News brief, int position) {
        if (menuBuilder == null) {
            menuBuilder = new FloatPopMenu.FloatPopMenuBuilder(getActivity());
        }
        // Set on every call so the click acts on this item and position, not on one from an
        // earlier menu.
        menuBuilder.setShieldClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //把有阅读痕迹的tag放到下一条数据上去
                if (position > 0) {
                    // When a tag time is set and position is above 0, the scan picks the last
                    // index whose time is at least tagTime, other than the removed one.
                    // RefreshManager and the adapter then take that item's time as the new tag
                    // time.
                    long tagTime = adapter.getTagTime();
                    if (tagTime > 0) {
                        List<News> list = adapter.getList();
                        int toPosition = -1;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).time >= tagTime && i != position) {
                                toPosition = i;
                            }
                        }
                        if (toPosition >= 0 ) {
                            News nextNews = (News) adapter.getItem(toPosition);
                            RefreshManager.getInstance().markTagRead(channel.id, nextNews.time);
                            adapter.setTagTime(nextNews.time);
                        }
                    }
                }
                // Removal uses the News object, not the index, so it still works after
                // notifyDataSetChanged.
                adapter.getList().remove(brief);
                adapter.notifyDataSetChanged();
                popMenu.dismiss();
                presenter.sendFeedback(FeedbackAction.SHIELD, brief).subscribe(response -> {}, e -> {});
            }
        });
        int bgColor;
        // A non-empty shieldColor on the item is parsed as the menu background; otherwise the
        // bg_shied_pop colour resource is used.
        if(!TextUtils.isEmpty(brief.shieldColor)){
            bgColor = Color.parseColor(brief.shieldColor);
        }else {
            bgColor = getResources().getColor(R.color.bg_shied_pop);
        }
        // A new menu is built each time from the shared builder, and popMenu is set before the
        // click listener can dismiss it.
        popMenu = menuBuilder.create(bgColor);
        // The menu is shown relative to anchorView within the window's decor view.
        if (!popMenu.isShowing()) {
            popMenu.showAtAnchor(getActivity().getWindow().getDecorView(), anchorView);
        }
    }
}
