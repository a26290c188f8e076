/*
 * Builds one row of a news list: a content view for the news item, a collapsible panel of social
 * comments, and either a read tag or a divider below them. The first setData call picks the
 * content view from the type and adds it to the container, and later calls rebind that same view,
 * so a reused row keeps its first type. The comments panel is created only when first needed and
 * placed after the content view. Whether the panel is expanded is stored on the News object, so a
 * rebound row restores it.
 */
package com.renrario.watching.page.news.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrario.watching.R;
import com.renrario.watching.model.Comment;
import com.renrario.watching.model.News;
import com.renrario.watching.page.news.NewsViewType;
import com.renrario.watching.utils.CollectionUtils;
import com.renrario.watching.utils.ScreenUtils;
import com.renrario.watching.utils.ua.UserActionManager;

import java.util.List;

public class NewsView extends LinearLayout {

    private News news;
    private TextView readTagView;
    private View dividerView;
    private SocialTagView socialTagView;
    private Context context;
    private ViewGroup container;
    private OnNewsActionListener actionListener;
    /**
     * True once socialTagView holds the current item's comments; setData resets it so a rebound
     * row reloads them instead of showing the previous item's.
     */
    private boolean tagLoaded = false;

    public NewsView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_list_item_news, this, true);
        container = (ViewGroup) findViewById(R.id.news_container);
        readTagView = (TextView) findViewById(R.id.tv_read_tag);
        dividerView = findViewById(R.id.view_divider);
        // Reads the news field at click time, so it reports whatever item setData bound last.
        readTagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onTag(news);
                }
            }
        });
    }

    public void setOnNewsActionListener(OnNewsActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * newsType is compared with NewsViewType ordinals only while the container is empty; after
     * that the existing child at index 0 is rebound whatever type is passed.
     */
    public void setData(News news, int newsType, boolean showTag) {
        this.news = news;
        tagLoaded = false;
        if (container.getChildCount() == 0) {
            NewsItemView newsItemView;
            if (newsType == NewsViewType.PIC.ordinal()) {
                newsItemView = new NewsItemSeriesPictureView(getContext());
            } else if (newsType == NewsViewType.PIC_SINGLE.ordinal()) {
                newsItemView = new NewsItemSinglePictureView(getContext());
            } else if (newsType == NewsViewType.VIDEO.ordinal()) {
                newsItemView = new NewsItemVideoView(getContext());
            } else {
                newsItemView = new NewsItemThreePictureView(getContext());

            }

            newsItemView.setData(this.news);
            newsItemView.setOnNewsActionClickListener(new NewsItemView.OnNewsItemClickListener() {
                @Override
                public void onShieldClick(View v) {
                    if (actionListener != null)
                        actionListener.onShield(v);
                }

                @Override
                public void onTagClick() {
                    // The row may have been rebound since, so the item is read at click time.
                    News news = NewsView.this.news;
                    // Does nothing unless the item has comments, so the panel is never created for
                    // a row without them.
                    if (CollectionUtils.isNotEmpty(news.comments)) {
                        if (socialTagView == null) {
                            initTagView();
                        }
                        // Loads the comments at most once per binding, so repeated toggles do not
                        // rebuild the avatar row.
                        if (!tagLoaded) {
                            socialTagView.setData(news.comments);
                            tagLoaded = true;
                        }
                        // The new state is written to the model, so scrolling away and rebinding
                        // keeps the panel open or closed.
                        if (socialTagView.getVisibility() == VISIBLE) {
                            socialTagView.setVisibility(GONE);
                            news.isTagShowing = false;
                            UserActionManager.getInstance(context).getApi().onSocialTagCollapse(context, news.tag);
                        } else {
                            socialTagView.setVisibility(VISIBLE);
                            news.isTagShowing = true;
                            UserActionManager.getInstance(context).getApi().onSocialTagExpand(context, news.tag);
                        }

                    }
                }
            });
            // Added before any comments panel, so the content view is always child 0, which the
            // rebind branch below relies on.
            container.addView(newsItemView);
        } else {
            NewsItemView itemView = (NewsItemView) container.getChildAt(0);
            itemView.setData(this.news);
        }

        // An expanded panel is rebuilt with this item's comments; a collapsed one is only hidden,
        // and its stale contents are reloaded on the next tag click because tagLoaded is false.
        if (this.news.isTagShowing) {
            List<Comment> commentList = this.news.comments;
            if (socialTagView == null) {
                initTagView();
            }
            socialTagView.setData(commentList);
            socialTagView.setVisibility(VISIBLE);
            tagLoaded = true;
        } else {
            if (socialTagView != null) {
                socialTagView.setVisibility(GONE);
            }
        }

        // The read tag and the divider are never shown together.
        if (showTag) {
            readTagView.setVisibility(VISIBLE);
            dividerView.setVisibility(GONE);
        } else {
            readTagView.setVisibility(GONE);
            dividerView.setVisibility(VISIBLE);
        }

    }


    /**
     * Creates the panel hidden, full width with a 5 dp bottom margin, and appends it after the
     * content view.
     */
    private void initTagView() {
        socialTagView = new SocialTagView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = ScreenUtils.dpToPx(getContext(), 5.0F);
        socialTagView.setLayoutParams(params);
        socialTagView.setVisibility(GONE);
        container.addView(socialTagView);
        // Taps on the panel and, through performClick, on its avatars and more item report a
        // comment click for the currently bound news.
        socialTagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserActionManager.getInstance(context).getApi().onSocialTagCommentClick(context);
                if (actionListener != null) {
                    actionListener.onComment(news);
                }
            }
        });
    }


    public static interface OnNewsActionListener {

        void onShield(View view);

        void onTag(News news);

        void onComment(News news);

    }

}
