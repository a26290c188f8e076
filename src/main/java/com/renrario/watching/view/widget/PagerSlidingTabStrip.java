/*
 * Follows a ViewPager with a row of titles. setViewPager adds a listener and builds one TextView
 * per adapter page into a horizontal LinearLayout inside this scroll view. While the pages scroll,
 * PageListener stores the page and offset, scrolls the strip to keep the current title in view,
 * recolours and rescales the titles and redraws, then forwards the event to an optional delegate.
 * onDraw paints the indicator between two titles, then the underline and the dividers.
 * setViewPager must come before notifyDataSetChanged, which reads the pager.
 */
package com.renrario.watching.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrario.watching.utils.ScreenUtils;

/**
 * Scrollable row of page titles over a ViewPager, with an indicator line under the current title,
 * an underline and dividers. While the pages scroll, the titles can fade between the two text
 * colours and zoom. Heights and paddings are given in dp, the text size in sp.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnTabClickListener {
        /**
         * currentIndex is the page shown before the tap; equal to clickedPos on a repeated tap.
         */
        void onTabClicked(int currentIndex, int clickedPos);
    }

    /**
     * The only child of this scroll view; updateTabStyles and updateTabColors cast every child to
     * TextView.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private ViewPager pager;
    /**
     * Called after the strip has updated itself, because the strip's own PageListener is the one
     * added to the pager.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnTabClickListener tabClickListener;

    /**
     * currentPosition and currentPositionOffset follow the scroll (the left page and the fraction
     * towards the next), while selectedPosition follows onPageSelected, so the two can differ
     * during a drag.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private int selectedPosition = 0;

    /**
     * When true, the titles share the width equally by weight instead of wrapping their text.
     */
    private boolean shouldExpand = false;
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    /**
     * These sizes are in pixels, converted from dp by the constructor and the dp setters.
     */
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int dividerWidth;
    private int tabPadding;
    private int scrollOffset;
    private int textSize = 14;
    private int textColor = 0xFF666666;
    /**
     * Equal to textColor by default, so selection shows no colour change until
     * setSelectedTextColor is called.
     */
    private int selectedTextColor = 0xFF666666;
    private int tabBackgroundResId = 0;
    private boolean fadeEnabled = false;
    private float zoomMax = 0f;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the container stretch to the strip's width when the titles are narrower, which the
        // expand mode needs.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the indicator, underline and dividers
        // would not be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(8);
        underlineHeight = dp(2);
        dividerPadding = dp(12);
        dividerWidth = dp(1);
        tabPadding = dp(24);
        scrollOffset = dp(52);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The pager needs its adapter already, because notifyDataSetChanged reads the page count.
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the titles from the adapter's getPageTitle.
     */
    public void notifyDataSetChanged() {
        // Clearing first makes a repeated call rebuild the titles rather than append to them.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClicked(pager.getCurrentItem(), position);
                    }
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        // Resets to the pager's current page with offset 0, so the indicator and colours are right
        // before any scroll event arrives.
        currentPosition = selectedPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerPaddingTopBottom(int dp) {
        dividerPadding = dp(dp);
        invalidate();
    }

    public void setUnderlineHeight(int dp) {
        underlineHeight = dp(dp);
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int dp) {
        indicatorHeight = dp(dp);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setTextSize(int sp) {
        textSize = sp;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabColors();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabColors();
    }

    public void setTabBackground(int resId) {
        tabBackgroundResId = resId;
        updateTabStyles();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
        updateTabColors();
    }

    /**
     * The selected title grows by this fraction of its size.
     */
    public void setZoomMax(float zoomMax) {
        this.zoomMax = zoomMax;
        updateTabColors();
    }

    public void setTabPaddingLeftRight(int dp) {
        tabPadding = dp(dp);
        updateTabStyles();
    }

    /**
     * Rounds like ScreenUtils.dpToPx: 24 dp at density 2 gives 48 px.
     */
    private int dp(int dp) {
        return ScreenUtils.dpToPx(getContext(), dp);
    }

    /**
     * Applies only to titles that exist now; notifyDataSetChanged calls it again after building
     * new ones.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            if (tabBackgroundResId != 0) {
                tab.setBackgroundResource(tabBackgroundResId);
            }
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        updateTabColors();
    }

    private void updateTabColors() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // How far this title is selected: 1 for the current page, shared between the current
            // and the next page while scrolling.
            float selection;
            // While scrolling from page 2 to page 3 at offset 0.25, title 2 gets 0.75 and title 3
            // gets 0.25; every other title gets 1 if it is the selected page and 0 otherwise.
            if (fadeEnabled && i == currentPosition) {
                selection = 1f - currentPositionOffset;
            } else if (fadeEnabled && i == currentPosition + 1) {
                selection = currentPositionOffset;
            } else {
                // Without fading, only the selected page is coloured and zoomed, and the change
                // jumps at onPageSelected.
                selection = i == selectedPosition ? 1f : 0f;
            }
            tab.setTextColor(blend(textColor, selectedTextColor, selection));
            // With zoomMax 0.2, a fully selected title is drawn at 1.2 times its size and a
            // half-selected one at 1.1.
            float scale = 1f + zoomMax * selection;
            tab.setScaleX(scale);
            tab.setScaleY(scale);
        }
    }

    /**
     * Mixes the two ARGB colours one channel at a time, from blue up to alpha: 0xFF000000 and
     * 0xFFFFFFFF at 0.5 give 0xFF808080, because 127.5 rounds to 128.
     */
    private static int blend(int from, int to, float ratio) {
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (from >> shift) & 0xFF;
            int b = (to >> shift) & 0xFF;
            result |= Math.round(a + (b - a) * ratio) << shift;
        }
        return result;
    }

    /**
     * Puts the title's left edge plus the in-page offset scrollOffset pixels from the strip's
     * left; only the first title at rest skips that margin and sits flush left.
     * HorizontalScrollView.scrollTo clamps targets outside the scroll range.
     */
    private void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        int newScrollX = tab.getLeft() + offset;
        // For example, a title at left 300 with offset 0 and scrollOffset 104 px scrolls to 196.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before titles exist, or when currentPosition lies outside them.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }
        int height = getHeight();

        // The indicator moves from the current title towards the next one.
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        View nextTab = tabsContainer.getChildAt(currentPosition + 1);
        // A current title spanning 0–100 and a next one spanning 100–250 at offset 0.5 give an
        // indicator from 50 to 175.
        if (currentPositionOffset > 0f && nextTab != null) {
            left += (nextTab.getLeft() - left) * currentPositionOffset;
            right += (nextTab.getRight() - right) * currentPositionOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);

        // Painted after the indicator, so it lies over the indicator's lowest rows.
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        paint.setColor(dividerColor);
        // One divider follows each title except the last, at its right edge, inset by
        // dividerPadding at top and bottom.
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + dividerWidth,
                    height - dividerPadding, paint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The page offset becomes a share of the title's width: halfway across a 200 px
                // title scrolls the strip 100 px past that title's position.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            updateTabColors();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // selectedPosition changes only here and in notifyDataSetChanged, so without fading
            // the colours switch when the pager picks the new page, not when it settles.
            selectedPosition = position;
            updateTabColors();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling stops, the position and offset are taken from the pager itself, so no
            // partial offset is left behind in the indicator or the colours.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                scrollToChild(currentPosition, 0);
                updateTabColors();
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
