/*
 * Builds each tab as a vertical title-and-indicator pair, added as an equal-width child. The tabs
 * list and the child views are kept in step by index. Selection flows one way: a tap asks the
 * ViewPager for a page, the pager's onPageSelected calls select, and select restyles every tab.
 * setupViewPager must run before any tab is tapped. release unhooks the listener and empties both
 * the list and the children.
 */
package com.app.music.player.view.tab;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of tab titles with the indicator under the selected one. Tapping a tab shows its page of
 * the ViewPager, and paging moves the selection; tab i stands for page i.
 */
public class TabManager extends LinearLayout {

    private final ArrayList<TabItem> tabs = new ArrayList<>();
    private ViewPager viewPager = null;

    /**
     * This is held in a field so that release can remove the same instance it added.
     */
    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public TabManager(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The initial look comes from each TabItem's own selected flag in addTab, not from this
        // listener.
        viewPager.addOnPageChangeListener(pageListener);
    }

    public void addTab(TabItem item) {
        // The index is taken before the add, and it equals the child's position only while this
        // layout holds no children other than tabs.
        final int index = tabs.size();
        tabs.add(item);

        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        TextView title = new TextView(getContext());
        title.setText(item.title);
        title.setGravity(Gravity.CENTER);
        tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ImageView indicator = new ImageView(getContext());
        indicator.setImageResource(item.indicatorResource);
        indicator.setScaleType(ImageView.ScaleType.FIT_XY);
        tab.addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, (int) item.indicatorHeight));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // the pager's page change moves the selection
                viewPager.setCurrentItem(index);
            }
        });
        // A width of 0 with weight 1 splits the row equally among the tabs.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Several items built with selected set all show as selected until the first page change.
        showSelected(index, item.selected);
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            // Every tab is restyled, so exactly one shows as selected when position is in range,
            // and none when it is not.
            showSelected(i, i == position);
        }
    }

    private void showSelected(int index, boolean selected) {
        TabItem item = tabs.get(index);
        LinearLayout tab = (LinearLayout) getChildAt(index);
        tab.setSelected(selected);
        ((TextView) tab.getChildAt(0)).setTextColor(Color.parseColor(selected ? item.selectedColor : item.normalColor));
        // INVISIBLE rather than GONE keeps the indicator's height, so the titles do not shift when
        // selection moves.
        tab.getChildAt(1).setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    public void release() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager = null;
        }
        // Clearing both the list and the children keeps indices in step for tabs added later.
        tabs.clear();
        removeAllViews();
    }
}
