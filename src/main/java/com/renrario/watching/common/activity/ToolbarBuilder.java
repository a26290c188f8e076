/*
 * Inflates the shared toolbar layout and offers a fluent builder for its left button, right button
 * and title. The constructor looks up the three text views once. Each setter changes one of those
 * views and returns this, so calls can be chained. getToolbar returns the configured view for the
 * caller to attach; icons are drawn as compound drawables on the left side of each button's text.
 */
package com.renrario.watching.common.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrario.watching.R;

public final class ToolbarBuilder {

    private Context context;
    protected Toolbar toolbar;
    TextView leftButton, rightButton, titleView;

    public ToolbarBuilder(Context context) {
        this.context = context;
        // Inflated without a parent, so the root's layout parameters are not applied until the
        // caller adds the toolbar to a container.
        toolbar = (Toolbar) LayoutInflater.from(context).inflate(R.layout.common_toolbar, null);
        // These ids must exist in common_toolbar; a missing one leaves the field null, and the
        // matching setters would then fail.
        rightButton = (TextView) toolbar.findViewById(R.id.tv_right_button);
        leftButton = (TextView) toolbar.findViewById(R.id.tv_left_button);
        titleView = (TextView) toolbar.findViewById(R.id.tv_title);
    }

    public final ToolbarBuilder leftText(CharSequence text) {
        leftButton.setText(text);
        return this;
    }

    public final ToolbarBuilder leftIconRes(int returnIconRes) {
        Drawable iconDrawable = context.getResources().getDrawable(returnIconRes);
        // The icon sits to the left of the button text at the drawable's own size; passing null
        // for the other sides clears any icons there.
        leftButton.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
        return this;
    }

    public final ToolbarBuilder leftClick(View.OnClickListener l) {
        leftButton.setOnClickListener(l);
        return this;
    }

    public final ToolbarBuilder leftVisible(boolean leftVisible) {
        // GONE rather than INVISIBLE, so a hidden button gives up its space in the toolbar layout.
        leftButton.setVisibility(leftVisible ? View.VISIBLE : View.GONE);
        return this;
    }

    public final ToolbarBuilder rightText(CharSequence rightText) {
        rightButton.setText(rightText);
        return this;
    }

    public final ToolbarBuilder rightIconRes(int rightIconRes) {
        // A resource id of 0 means no icon and leaves any current icon unchanged; only
        // rightIcon(null) clears it.
        return rightIconRes != 0 ? rightIcon(context.getResources().getDrawable(rightIconRes)) : this;
    }

    public final ToolbarBuilder rightIcon(Drawable iconDrawable) {
        rightButton.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
        return this;
    }

    public final ToolbarBuilder rightClick(View.OnClickListener l) {
        rightButton.setOnClickListener(l);
        return this;
    }

    public final ToolbarBuilder rightVisible(boolean rightVisible) {
        rightButton.setVisibility(rightVisible ? View.VISIBLE : View.GONE);
        return this;
    }

    public final ToolbarBuilder titleText(CharSequence titleText) {
        titleView.setText(titleText);
        return this;
    }

    public final Toolbar getToolbar() {
        return toolbar;
    }

    public final TextView getLeftButton() {
        return leftButton;
    }

    public final TextView getRightButton() {
        return rightButton;
    }
}
