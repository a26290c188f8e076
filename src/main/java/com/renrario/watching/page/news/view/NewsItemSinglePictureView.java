/*
 * Shows a news item with a title, tag attributes and one small picture. setData restyles the title
 * by read state and loads the first image at small size.
 */
package com.renrario.watching.page.news.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrario.watching.R;
import com.renrario.watching.model.News;
import com.renrario.watching.utils.CollectionUtils;
import com.renrario.watching.utils.ImageUtils;
import com.renrario.watching.view.widget.NewsTagAttributeView;

public class NewsItemSinglePictureView extends NewsItemView {

    private NewsTagAttributeView tagAttributeView;

    private TextView titleView;

    private SimpleDraweeView picView;

    public NewsItemSinglePictureView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_news_item_single_pic, this, true);
        titleView = (TextView) findViewById(R.id.tv_title);
        tagAttributeView = (NewsTagAttributeView) findViewById(R.id.v_news_tag_attribute_view);
        picView = (SimpleDraweeView) findViewById(R.id.iv_pic);

        // Tag and shield clicks go through NewsItemView's forwarding listener to whatever item
        // listener is set.
        tagAttributeView.setClickListener(tagAttributeListener);
    }

    @Override
    public void setData(News news) {
        tagAttributeView.setData(news);
        titleView.setText(news.title);
        titleView.setTextAppearance(getContext(), news.isRead ? R.style.NewsItemTitleText_Read
                : R.style.NewsItemTitleText_Normal);
        // With no images the picture view is left unchanged, so it keeps whatever it showed
        // before.
        if (CollectionUtils.isNotEmpty(news.images)) {
            picView.setImageURI(Uri.parse(ImageUtils.getSizedUrl(
                    ImageUtils.ImageSize.SMALL, news.images.get(0))));
        }
    }
}
