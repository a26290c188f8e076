/*
 * Builds a bottom action bar with a comment input, a comment icon carrying a count badge, and
 * favorite and share icons. All four share one click listener that logs bottom-bar actions through
 * UserActionManager and forwards them to one OnCommentActionBarListener. Favorite clicks report
 * the stored state without changing it. The owner reports the new state through setFavorited,
 * which should come after setIsInPicDetail so the dark icons apply.
 */
package com.renrario.watching.page.news.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrario.watching.R;
import com.renrario.watching.utils.ScreenUtils;
import com.renrario.watching.utils.ua.UserActionManager;
import com.renrario.watching.view.widget.BadgeView;

/**
 * 用于App底部，分享，评论等操作
 */
public class CommentActionBarView extends LinearLayout {
    private Context context;
    private TextView inputText;
    private ImageView commentIcon, favoriteIcon, shareIcon;
    private OnCommentActionBarListener listener;
    private boolean favorited;
    private BadgeView badgeView;
    private boolean inPicDetail = false;

    public CommentActionBarView(Context context) {
        this(context, null);
    }

    public CommentActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public CommentActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_comment_bar, this, true);

        inputText = (TextView) findViewById(R.id.tv_comment_input);
        commentIcon = (ImageView) findViewById(R.id.iv_comment);
        favoriteIcon = (ImageView) findViewById(R.id.iv_favorite);
        shareIcon = (ImageView) findViewById(R.id.iv_share);

        commentIcon.setOnClickListener(clickListener);
        shareIcon.setOnClickListener(clickListener);
        favoriteIcon.setOnClickListener(clickListener);
        inputText.setOnClickListener(clickListener);

        // The badge is attached to commentIcon at its top-right corner and starts hidden until
        // setCommentCount gets a positive count.
        badgeView = new BadgeView(context, commentIcon);
        badgeView.setBackgroundResource(R.drawable.bg_news_detail_comment_count);
        badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badgeView.setBadgeMargin(ScreenUtils.dpToPx(this.context, 4), ScreenUtils.dpToPx(this.context, 0));
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setTextSize(8);
        badgeView.hide();
    }

    /**
     * Positive counts are shown as text, zero or negative ones hide the badge, and the isShown
     * checks skip show and hide calls that would change nothing. Hiding leaves the text alone, so
     * setCommentCount(5) then setCommentCount(0) hides a badge that still reads 5.
     */
    public final void setCommentCount(int count) {
        if (count > 0) {
            badgeView.setText(String.valueOf(count));
            if (!badgeView.isShown()) {
                badgeView.show();
            }
        } else if (badgeView.isShown()) {
            badgeView.hide();
        }
    }

    /**
     * Parses the badge text, so it returns the last positive count even while the badge is hidden.
     * Integer.valueOf throws NumberFormatException if the text is not an integer.
     */
    public final int getCommentCount() {
        return Integer.valueOf(badgeView.getText().toString());
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no listener set, share, favorite and input clicks do nothing at all, including
            // the user-action logging.
            if (listener != null) {
                switch (view.getId()) {
                    // Share notifies the listener before logging; favorite and input log first.
                    case R.id.iv_share:
                        listener.onShareClick();
                        UserActionManager.getInstance(context).getApi().onBottomBarShare(context);
                        break;

                    case R.id.iv_favorite:
                        UserActionManager.getInstance(context).getApi().onBottomBarCollect(context);
                        listener.onFavoriteClick(favorited);
                        break;

                    case R.id.tv_comment_input:
                        UserActionManager.getInstance(context).getApi().onBottomBarComment(context);
                        listener.onInputClick();
                        break;

                    default:
                        break;
                }
            }

            // The comment icon is matched by identity outside the switch and, unlike the others,
            // is not logged.
            if (view == commentIcon && listener != null) {
                listener.onCommentClick();
            }
        }
    };

    public void setOnCommentActionBarClickListener(OnCommentActionBarListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the state and picks the active or normal icon from the light set, or from the dark
     * set once setIsInPicDetail(true) has been called.
     */
    public void setFavorited(boolean favorite) {
        this.favorited = favorite;
        if (!inPicDetail) {
            favoriteIcon.setImageResource(favorite ? R.drawable.icon_favorite_active_light : R.drawable.icon_favorite_normal_light);
        } else {
            favoriteIcon.setImageResource(favorite ? R.drawable.icon_favorite_active_dark : R.drawable.icon_favorite_normal_dark);
        }
    }

    /**
     * Applies the dark, semi-transparent styling and hides both divider lines whatever the
     * argument is; only the icon set that setFavorited later chooses depends on it. The favorite
     * icon is reset to a fixed image here, so call setFavorited afterwards to show the real state.
     */
    public void setIsInPicDetail(boolean inPicDetail) {
        this.inPicDetail = inPicDetail;
        Resources resources = getResources();
        setBackgroundColor(resources.getColor(R.color.pic_black_bg_transparent_40));
        findViewById(R.id.top_line_view_comment).setVisibility(View.GONE);
        findViewById(R.id.bottom_line_view_comment).setVisibility(View.GONE);
        commentIcon.setImageResource(R.drawable.meitu_comment);
        shareIcon.setImageResource(R.drawable.icon_share_dark);
        favoriteIcon.setImageResource(R.drawable.meitu_like);
        inputText.setBackgroundResource(R.drawable.bg_comment_bar_pic_detail);
        inputText.setHintTextColor(resources.getColor(R.color.f));
    }

    /**
     * Hides the comment, favorite and share icons, leaving only the input text clickable.
     */
    public void setIsInPicComment() {
        commentIcon.setVisibility(View.GONE);
        shareIcon.setVisibility(View.GONE);
        favoriteIcon.setVisibility(View.GONE);
    }

    public interface OnCommentActionBarListener {
        public void onShareClick();

        public void onFavoriteClick(boolean isFavorite);

        public void onInputClick();

        public void onCommentClick();
    }

    public final TextView getInputView() {
        return inputText;
    }

    public final boolean isFavorited() {
        return favorited;
    }
}
