/*
 * Shows one comment row: avatar, name, time, content with bracketed emoji codes drawn as inline
 * images, a like control and a delete control. setData binds a Comment and must run before any
 * tap, because both click handlers read the comment field directly. A tap on the like icon marks
 * the comment liked and plays a "+1" pop and an icon exit animation. When that animation ends, the
 * vote count, icon and text style switch to the liked state. Likes and deletes are handed to the
 * optional OnCommentActionListener; this view does nothing else with them.
 */
package com.renrario.watching.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrario.watching.R;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.model.Comment;
import com.renrario.watching.utils.EmojiMap;
import com.renrario.watching.utils.ToastUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The animators come from the nineoldandroids library, while the icon animations use the
 * framework's view Animation.
 */
public class NewsCommentView extends LinearLayout {
    private static final String logTag = NewsCommentView.class.getSimpleName();

    private Context context;

    private RelativeLayout itemLayout;
    private SimpleDraweeView headImage;
    private ImageView vipIcon;
    private TextView nameText;
    private TextView timeText;
    private TextView contentText;
    private ViewGroup likeLayout;
    /**
     * Package-private, and read and written by the like handler's callbacks.
     */
    TextView likeCountText;
    ImageView likeIcon;
    private TextView deleteText;
    private TextView addOneText;
    private View divider;

    /**
     * Null until setOnCommentActionListener is called; each use checks for null, so taps work
     * without a listener.
     */
    private OnCommentActionListener actionListener = null;
    /**
     * The currently bound comment. setData replaces it, and the like handler changes its liked
     * flag and vote in place.
     */
    Comment comment;

    public NewsCommentView(Context context) {
        super(context);
        initViews(context);
    }

    public NewsCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NewsCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * All three constructors run this. It inflates with attachToRoot true, so the layout's root
     * becomes a child of this LinearLayout, then caches each child view for setData and the
     * handlers.
     */
    private void initViews(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_news_item_comment, this, true);

        itemLayout = (RelativeLayout) findViewById(R.id.rl_comment_news_item);
        headImage = (SimpleDraweeView) findViewById(R.id.iv_head);
        vipIcon = (ImageView) findViewById(R.id.iv_vip);
        nameText = (TextView) findViewById(R.id.tv_name);
        timeText = (TextView) findViewById(R.id.tv_time);
        contentText = (TextView) findViewById(R.id.tv_content);
        likeLayout = (ViewGroup) findViewById(R.id.ll_action_zan);
        likeCountText = (TextView) findViewById(R.id.tv_like_count);
        likeIcon = (ImageView) findViewById(R.id.iv_like);
        deleteText = (TextView) findViewById(R.id.tv_comment_delete);
        addOneText = (TextView) findViewById(R.id.tv_add_one);
        divider = findViewById(R.id.view_line);


        likeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap likes; any later tap on an already liked comment only shows a
                // toast.
                if (!comment.isLiked()) {
                    // Set at once, before any animation, so a second tap during the animations
                    // takes the toast branch and cannot like twice.
                    comment.setLiked(true);
                    // The row may be rebound before the animation ends, so the liked comment is
                    // kept here.
                    final Comment likedComment = comment;
                    // The "+1" pop runs only on API 11 and above; the icon animation below runs on
                    // every version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                        // Made visible before each run because the end listener leaves it
                        // INVISIBLE.
                        addOneText.setVisibility(View.VISIBLE);
                        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(addOneText, "alpha", 0f, 1f);
                        alpha1.setInterpolator(new AccelerateDecelerateInterpolator());
                        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(addOneText, "scaleX", 0.7f, 1.2f);
                        scaleX1.setInterpolator(new AccelerateDecelerateInterpolator());
                        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(addOneText, "scaleY", 0.7f, 1.2f);
                        scaleY1.setInterpolator(new AccelerateDecelerateInterpolator());

                        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(addOneText, "alpha", 1f, 0f);
                        alpha1.setInterpolator(new AccelerateDecelerateInterpolator());


                        alpha1.setDuration(200);
                        scaleY1.setDuration(200);
                        scaleX1.setDuration(200);
                        alpha2.setDuration(100);

                        // Timeline: scale 0.7 to 1.2 and fade in together for 200 ms, then fade
                        // out for 100 ms once scaleX1 ends, about 300 ms in all.
                        AnimatorSet animSet = new AnimatorSet();
                        animSet.play(scaleX1).with(scaleY1).with(alpha1);
                        animSet.play(alpha2).after(scaleX1);
                        animSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Leaves the text hidden, as it is between likes.
                                addOneText.setVisibility(View.INVISIBLE);
                            }
                        });

                        animSet.start();
                    }

                    // The count and icon change only when this exit animation finishes, not at the
                    // tap.
                    Animation animationNotMusic = AnimationUtils.loadAnimation(getContext(), R.anim.scale_alphy_exit);
                    animationNotMusic.setInterpolator(new LinearInterpolator());
                    animationNotMusic.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Local count only, one per like: a vote of 4 shows 5. A row now
                            // showing another comment keeps that comment's count and icon.
                            likedComment.vote = likedComment.vote+1;
                            if (comment != likedComment) {
                                return;
                            }
                            likeCountText.setText(String.valueOf(comment.vote));
                            likeIcon.setImageResource(R.drawable.icon_liked);

                            // Replays an entry animation so the liked icon appears to grow back
                            // in.
                            Animation animation1Y = AnimationUtils.loadAnimation(getContext(), R.anim.scale_alphy_entry);
                            animation1Y.setInterpolator(new LinearInterpolator());
                            likeIcon.startAnimation(animation1Y);
                            likeCountText.setTextAppearance(getContext(), R.style.CommentLikeText_Liked);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    likeIcon.startAnimation(animationNotMusic);

                    // Called at tap time, before the animation ends, so the listener sees liked
                    // true but the vote count before the increment.
                    if (actionListener != null) {
                        actionListener.onLiked(comment);
                    }
                } else {
                    ToastUtils.show(NewsCommentView.this.context, "您已经点过赞了", -1);
                }
            }
        });
        // Only forwards the comment; removing the row is left to the listener. setData decides
        // whether this control is shown.
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeleted(comment);
                }
            }
        });
    }

    /**
     * Every visual field is reset from c on each call, so a reused row keeps nothing from its
     * previous comment. c must not be null.
     */
    public void setData(Comment c) {
        this.comment = c;
        // A null or empty URL falls back to the default avatar; otherwise the URI is handed to the
        // SimpleDraweeView to load.
        if (!TextUtils.isEmpty(this.comment.headImageUrl)) {
            headImage.setImageURI(Uri.parse(this.comment.headImageUrl));
        } else {
            headImage.setImageResource(R.drawable.icon_header_default);
        }
        nameText.setText(this.comment.userName);
        // vip equal to 1 selects the highlight style and shows the VIP icon below; any other value
        // is treated as normal.
        nameText.setTextAppearance(getContext(), c.vip == 1 ? R.style.CommentUserNameText_Highlight : R.style.CommentUserNameText);
        timeText.setText(c.getTimeDescription());
        String str = this.comment.content;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        // Matches a bracket, one or more non-whitespace characters taken lazily, then a bracket.
        // In "hi[smile] [a b]" only "[smile]" matches, at offsets 2 to 9; the space keeps "[a b]"
        // as text, and "[a][b]" gives two matches.
        Matcher matcher = Pattern.compile("\\[(\\S+?)\\]").matcher(str);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String group = matcher.group(0);
            // The lookup key is the full match, brackets included.
            String emojiPng = EmojiMap.getEmojiPng(group);
            if (!TextUtils.isEmpty(emojiPng)) {
                // Turns a file name such as "name.png" into the drawable resource name "name";
                // every ".png" in the value is removed.
                emojiPng = emojiPng.replace(".png", "");
                Context context = getContext();
                // getIdentifier returns 0 when no such drawable exists, so an unknown code stays
                // as typed.
                int drawableId = context.getResources().getIdentifier(emojiPng, "drawable", context.getPackageName());
                if (drawableId > 0) {
                    Drawable drawable = getResources().getDrawable(drawableId);
                    // A fixed 50 by 50 pixel box, not scaled by screen density.
                    drawable.setBounds(0, 0, 50, 50);
                    // The image replaces the whole match, brackets included.
                    spannableStringBuilder.setSpan(new ImageSpan(drawable), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        contentText.setText(spannableStringBuilder);
        // Shows the stored vote; a like made in this view has already raised it by one.
        likeCountText.setText(String.valueOf(this.comment.vote));

        vipIcon.setVisibility(c.vip == 1? VISIBLE: GONE);
        // Icon and count style are restored from the comment's liked flag on every bind.
        likeIcon.setImageResource(this.comment.isLiked() ? R.drawable.icon_liked : R.drawable.icon_like);
        likeCountText.setTextAppearance(getContext(), this.comment.isLiked() ? R.style.CommentLikeText_Liked : R.style
                .CommentLikeText_Normal);

        // Delete is shown only when the comment's user_id equals the signed-in user's id, ignoring
        // case. A null or empty user_id hides it, and so does a null current id, since
        // equalsIgnoreCase returns false for null.
        if (!TextUtils.isEmpty(this.comment.user_id)) {
            if(this.comment.user_id.equalsIgnoreCase(AccountManager.getInstance().getUserId())){
                deleteText.setVisibility(View.VISIBLE);
            }else {
                deleteText.setVisibility(View.GONE);
            }
        } else {
            deleteText.setVisibility(View.GONE);
        }
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, e.g. GONE under the last row.
     */
    public void setLineVisibility(int visibility) {
        divider.setVisibility(visibility);
    }

    /**
     * Hides or shows the whole like area, icon and count together.
     */
    public void setLikeViewVisibility(int visibility) {
        likeLayout.setVisibility(visibility);
    }

    public void setOnCommentActionListener(OnCommentActionListener l) {
        this.actionListener = l;
    }

    /**
     * Implemented by the host; both methods get the bound Comment object itself.
     */
    public interface OnCommentActionListener {
        void onLiked(Comment comment);

        void onDeleted(Comment comment);
    }
}
