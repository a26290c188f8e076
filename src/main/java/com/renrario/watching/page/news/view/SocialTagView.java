/*
 * Shows one news item's comments in a compact panel: the first comment in full, plus a row of
 * avatars for the later commenters when there is more than one. The row ends with a more item, and
 * the avatars get equal widths only when the row is full. Taps on an avatar or the more item
 * record a user action, then call performClick. That runs the panel's own click listener, set by
 * its owner.
 */
package com.renrario.watching.page.news.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrario.watching.R;
import com.renrario.watching.model.Comment;
import com.renrario.watching.utils.CollectionUtils;
import com.renrario.watching.utils.ImageUtils;
import com.renrario.watching.utils.ScreenUtils;
import com.renrario.watching.utils.ua.UserActionManager;
import com.renrario.watching.view.widget.NewsCommentView;

import java.util.List;

public class SocialTagView extends LinearLayout {

    private Context context;
    private NewsCommentView commentView;
    private ViewGroup headContainer;
    private TextView moreText;

    public SocialTagView(Context context) {
        this(context, null);
    }

    public SocialTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_news_social_tag, this, true);
        moreText = (TextView) findViewById(R.id.tv_more);
        commentView = (NewsCommentView) findViewById(R.id.view_comment);
        headContainer = (ViewGroup)findViewById(R.id.ll_head_image_container);
    }

    /**
     * data must not be null, because its size is read for the log before the emptiness check. An
     * empty list clears the avatars but leaves the comment view as it was.
     */
    public void setData(List<Comment> data) {
        headContainer.removeAllViews();
        Log.i("SocialTagView", "Comment size is " + data.size());
        if (CollectionUtils.isNotEmpty(data)) {
            // With one comment it is shown in the comment view alone and the avatar row is hidden.
            if (data.size() == 1) {
                headContainer.setVisibility(GONE);
            } else {
                populateHeads(data);
                headContainer.setVisibility(VISIBLE);
            }
            // The first comment is always the one shown in full; INVISIBLE hides its line and like
            // views but keeps the space they take.
            commentView.setData(data.get(0));
            commentView.setLineVisibility(INVISIBLE);
            commentView.setLikeViewVisibility(INVISIBLE);
        }
    }

    // Shows the heads of the comments after the first one, plus a trailing "more" item; at most 6 slots
    private void populateHeads(List<Comment> data) {
        // max is an exclusive bound, and the last index, max − 1, holds the more item. Three
        // comments give max 4, so comments 1 and 2 get avatars and index 3 is the more item. Six
        // or more give max 6, so comments 1 to 4 get avatars and later ones are not shown.
        int max = 6;
        if (data.size() < 6) {
            max = data.size() + 1;
        }
        for (int i = 1; i < max; i++) {
            if (i < max - 1) {
                View headView = LayoutInflater.from(getContext()).inflate(R.layout.view_head_vip, this, false);
                final SimpleDraweeView headImageView = (SimpleDraweeView)headView.findViewById(R.id.iv_head);
                headImageView.setImageURI(Uri.parse(ImageUtils.getSizedUrl(ImageUtils.ImageSize.SMALL, data.get(i).headImageUrl)));
                // The vip mark is visible only when vip equals 1.
                headView.findViewById(R.id.iv_vip).setVisibility(data.get(i).vip == 1 ? VISIBLE : GONE);
                ((TextView)headView.findViewById(R.id.tv_head_user_name)).setText(data.get(i).userName);
                // A full row gives each slot weight 1 and zero width, so the five slots share the
                // width evenly. Shorter rows use wrapped widths and a 25 dp gap before every slot
                // after the first.
                if (max == 6) {
                    headContainer.addView(headView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
                } else if (i == 1) {
                    headContainer.addView(headView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                } else {
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.leftMargin = ScreenUtils.dpToPx(getContext(), 25.0F);
                    headContainer.addView(headView, params);
                }
                headView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserActionManager.getInstance(context).getApi().onSocialTagPortraitClick(context);
                        // Hands the tap to the panel's own click listener, so an avatar tap also
                        // counts as a tap on the whole panel.
                        performClick();
                    }
                });
            } else {
                // The more item takes the same sizing as the avatars, with weighted width in a
                // full row and a 25 dp gap otherwise.
                View moreView = LayoutInflater.from(getContext()).inflate(R.layout.view_social_tag_more, this, false);
                if (max == 6) {
                    headContainer.addView(moreView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
                } else {
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.leftMargin = ScreenUtils.dpToPx(getContext(), 25.0F);
                    headContainer.addView(moreView, params);
                }
                moreView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserActionManager.getInstance(context).getApi().onSocialTagMoreClick(context);
                        performClick();
                    }
                });

            }
        }
    }

}
