/*
 * Shows a news item with a title, tag attributes and a row of three small pictures. setData sizes
 * the three picture views from the screen width and loads the first three images, or hides the
 * whole row when fewer than three exist. Title and tags are set either way.
 */
package com.renrario.watching.page.news.view;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrario.watching.R;
import com.renrario.watching.model.News;
import com.renrario.watching.utils.CollectionUtils;
import com.renrario.watching.utils.ImageUtils;
import com.renrario.watching.view.widget.NewsTagAttributeView;

public class NewsItemThreePictureView extends NewsItemView {

    private NewsTagAttributeView tagAttributeView;

    private TextView titleView;

    private ViewGroup picContainer;
    private SimpleDraweeView firstPicView;
    private SimpleDraweeView secondPicView;
    private SimpleDraweeView thirdPicView;

    public NewsItemThreePictureView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_news_item_three_pic, this, true);

        titleView = (TextView) findViewById(R.id.tv_title);
        tagAttributeView = (NewsTagAttributeView) findViewById(R.id.v_news_tag_attribute_view);

        firstPicView = (SimpleDraweeView) findViewById(R.id.iv_pic_first);
        secondPicView = (SimpleDraweeView) findViewById(R.id.iv_pic_second);
        thirdPicView = (SimpleDraweeView) findViewById(R.id.iv_pic_third);
        picContainer = (ViewGroup) findViewById(R.id.ll_pic);

        // Each picture starts at an aspect ratio of 1.52 width to height; setData later gives them
        // fixed sizes.
        firstPicView.setAspectRatio(1.52f);
        secondPicView.setAspectRatio(1.52f);
        thirdPicView.setAspectRatio(1.52f);

        tagAttributeView.setClickListener(tagAttributeListener);
    }

    @Override
    public void setData(News news) {
        tagAttributeView.setData(news);
        titleView.setText(news.title);
        titleView.setTextAppearance(getContext(), news.isRead ? R.style.NewsItemTitleText_Read
                : R.style.NewsItemTitleText_Normal);

        // Needs at least three images, since indexes 0 to 2 are read below; extra images are
        // ignored.
        if (CollectionUtils.isNotEmpty(news.images) && news.images.size() >= 3) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            // Each width is a third of the screen width less two margin_news_item_pic and two
            // margin_page. A 1080 px screen with 9 px and 30 px margins gives (1080 - 18 - 60) / 3
            // = 334.
            int width = (dm.widthPixels
                    - (int) getContext().getResources().getDimension(R.dimen.margin_news_item_pic) * 2
                    - (int) getContext().getResources().getDimension(R.dimen.margin_page) * 2) / 3;
            // Height keeps a 226:148 ratio, so a width of 334 gives 334 * 148 / 226 = 218 after
            // integer division.
            int height = width * 148 / 226;
            LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(
                    width, height);
            LinearLayout.LayoutParams otherParams = new LinearLayout.LayoutParams(
                    width, height);

            // Only the second and third pictures get a left gap of 3 dp rounded to pixels; at
            // density 3.0 that is 9 px. Both share this one LayoutParams object.
            otherParams.leftMargin = (int) (3 * getContext().getResources().getDisplayMetrics().density + 0.5f);

            firstPicView.setLayoutParams(firstParams);
            secondPicView.setLayoutParams(otherParams);
            thirdPicView.setLayoutParams(otherParams);
            firstPicView.setImageURI(Uri.parse(ImageUtils.getSizedUrl(
                    ImageUtils.ImageSize.SMALL, news.images.get(0))));

            secondPicView.setImageURI(Uri.parse(ImageUtils.getSizedUrl(
                    ImageUtils.ImageSize.SMALL, news.images.get(1))));
            thirdPicView.setImageURI(Uri.parse(ImageUtils.getSizedUrl(
                    ImageUtils.ImageSize.SMALL, news.images.get(2))));

            picContainer.setVisibility(VISIBLE);
        } else {
            picContainer.setVisibility(GONE);
        }
    }

}
