/*
 * Shows a picture-series news item: title, tag attributes, one large cover image below the title
 * and a picture-count label. setData sizes the cover from the screen width on every call and hides
 * the count for ad items.
 */
package com.renrario.watching.page.news.view;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrario.watching.R;
import com.renrario.watching.model.News;
import com.renrario.watching.utils.ImageUtils;
import com.renrario.watching.view.widget.NewsTagAttributeView;

public class NewsItemSeriesPictureView extends NewsItemView {

    private SimpleDraweeView picView;
    private TextView picCountView;
    private TextView titleView;
    private NewsTagAttributeView tagAttributeView;
    private Context context;

    public NewsItemSeriesPictureView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_news_item_series_pic, this, true);
        titleView = (TextView) findViewById(R.id.tv_title);
        tagAttributeView = (NewsTagAttributeView) findViewById(R.id.v_news_tag_attribute_view);
        picView = (SimpleDraweeView) findViewById(R.id.iv_pic);
        picCountView = (TextView) findViewById(R.id.tv_pic_count);

        tagAttributeView.setClickListener(tagAttributeListener);
    }

    @Override
    public void setData(News news) {
        tagAttributeView.setData(news);
        titleView.setText(news.title);
        // Read items get the read title style so they look different from unread ones.
        titleView.setTextAppearance(getContext(), news.isRead ? R.style.NewsItemTitleText_Read
                : R.style.NewsItemTitleText_Normal);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Cover width is the screen width minus margin_page on both sides, and height keeps a 16:9
        // ratio. A 1080 px screen with a 30 px margin gives 1020 by 573, as integer division drops
        // the fraction of 573.75.
        int width = dm.widthPixels - (int) getContext().getResources().getDimension(R.dimen.margin_page) * 2;
        int height = width * 9 / 16;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.topMargin = (int) context.getResources().getDimension(R.dimen.pic_series_pic_margin_top);
        params.addRule(RelativeLayout.BELOW, R.id.tv_title);

        picView.setLayoutParams(params);
        // Requires at least one image, since news.images.get(0) throws on an empty list; the
        // medium-size URL of the first image is loaded.
        picView.setImageURI(Uri.parse(ImageUtils.getSizedUrl(ImageUtils.ImageSize.MIDDLE, news.images.get(0))));
        if (news.isAdType()) {
            picCountView.setVisibility(GONE);
        } else {
            picCountView.setVisibility(VISIBLE);
            // The label shows the number of images followed by 图, such as 5图.
            picCountView.setText(news.images.size() + "图");
        }
    }

}
