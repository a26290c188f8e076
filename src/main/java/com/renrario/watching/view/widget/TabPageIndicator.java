package com.renrario.watching.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrario.watching.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar: one tab per TabResource, each with an icon, a name and a marker dot. The
 * selected tab shows its active icon.
 */
public class TabPageIndicator extends LinearLayout {

    private List<TabResource> tabResources = new ArrayList<>();
    private OnTabMenuSelectedListener listener;
    private int selectedIndex = -1;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabViewResources(List<TabResource> resources) {
        tabResources = resources;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < resources.size(); i++) {
            View tab = inflater.inflate(R.layout.view_tab_indicator, this, false);
            ((TextView) tab.findViewById(R.id.tv_tab_name)).setText(resources.get(i).name);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    public void setTabMenuSelectedListener(OnTabMenuSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects a tab unless the listener's onPending refuses it, then calls onSelected, also when
     * the tab was selected already.
     */
    public void setSelected(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        if (listener != null && !listener.onPending(index)) {
            return;
        }
        selectedIndex = index;
        updateTabs();
        if (listener != null) {
            listener.onSelected(index);
        }
    }

    /**
     * An index with no tab is ignored.
     */
    public void setMarkerVisible(int index, boolean visible) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        getChildAt(index).findViewById(R.id.view_tab_marker).setVisibility(visible ? VISIBLE : GONE);
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            TabResource resource = tabResources.get(i);
            boolean selected = i == selectedIndex;
            // The name takes its colour from the selected state.
            tab.setSelected(selected);
            ((ImageView) tab.findViewById(R.id.iv_tab_icon))
                    .setImageResource(selected ? resource.activeIcon : resource.normalIcon);
        }
    }

    public static class TabResource {
        public String name;
        public int normalIcon;
        public int activeIcon;

        public TabResource(String name, int normalIcon, int activeIcon) {
            this.name = name;
            this.normalIcon = normalIcon;
            this.activeIcon = activeIcon;
        }
    }

    public interface OnTabMenuSelectedListener {
        void onSelected(int index);

        /**
         * Returns false to keep the tab from being selected.
         */
        boolean onPending(int index);
    }
}
