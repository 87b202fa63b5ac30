/*
 * Tabs are kept in a list in the order they were added. A click looks up the clicked view's index
 * and passes it to setCurrentItem. That method updates every tab's selected state and then
 * notifies the listener.
 */
package com.zensatra.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向标签栏：标签等宽排列，点击标签即选中并回调 (标签, 旧位置, 新位置)。
 */
public class JTabLayout extends LinearLayout {

    private final List<JTabItem> mItems = new ArrayList<>();
    /**
     * Starts at 0 while no tab is marked selected, so the first setCurrentItem reports oldPosition
     * 0.
     */
    private int mCurrentPosition;
    private OnItemSelectedListener mListener;

    public interface OnItemSelectedListener {
        void onItemSelected(JTabItem tab, int oldPosition, int newPosition);
    }

    public JTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(JTabItem item) {
        mItems.add(item);
        // Zero width with weight 1 splits the bar's width equally among all tabs.
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(mItems.indexOf(v));
            }
        });
    }

    /**
     * 选中 position 处的标签并回调监听；位置不存在时不做处理
     */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        int oldPosition = mCurrentPosition;
        mCurrentPosition = position;
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).setSelected(i == position);
        }
        if (mListener != null) {
            // Also fires when the position equals the current one, so tapping the selected tab
            // reports equal old and new positions.
            mListener.onItemSelected(mItems.get(position), oldPosition, position);
        }
    }

    public JTabItem getBottomItem(int position) {
        // Has no bounds check, unlike setCurrentItem, so an invalid position throws
        // IndexOutOfBoundsException.
        return mItems.get(position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }
}
