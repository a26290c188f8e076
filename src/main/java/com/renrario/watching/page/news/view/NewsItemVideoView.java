/*
 * Shows a video news item with a title, tag attributes and a cover picture.
 */
package com.renrario.watching.page.news.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrario.watching.R;
import com.renrario.watching.model.News;
import com.renrario.watching.view.widget.NewsTagAttributeView;

/**
 * 视频item
 *
 */
public class NewsItemVideoView extends NewsItemView {

    private TextView titleView;
    private NewsTagAttributeView tagAttributeView;
    private SimpleDraweeView picView;

    public NewsItemVideoView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_news_item_video, this, true);
        titleView = (TextView) findViewById(R.id.tv_title);
        tagAttributeView = (NewsTagAttributeView) findViewById(R.id.v_news_tag_attribute_view);
        picView = (SimpleDraweeView) findViewById(R.id.iv_pic);

        // Tag and shield clicks are forwarded through NewsItemView's listener.
        tagAttributeView.setClickListener(tagAttributeListener);
    }

    @Override
    public void setData(News news) {
        tagAttributeView.setData(news);
        titleView.setText(news.title);
        titleView.setTextAppearance(getContext(), news.isRead ? R.style.NewsItemTitleText_Read
                : R.style.NewsItemTitleText_Normal);
        // Loads the first image URL as given, with no sizing step, unlike the picture items. The
        // image list must not be empty, since get(0) throws otherwise.
        picView.setImageURI(Uri.parse(news.images.get(0)));
    }

}
