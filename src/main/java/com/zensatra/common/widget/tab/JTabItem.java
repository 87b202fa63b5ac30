/*
 * Tabs are built in code and only through Builder.create, since the constructor is private. create
 * resolves the two color resources once and stores the icon and color pairs on the item.
 * setSelected then swaps between each pair. The badge sits over the icon inside a FrameLayout, and
 * the title sits below it in the vertical layout.
 */
package com.zensatra.common.widget.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatra.common.utils.DensityUtil;

/**
 * 标签：图标 + 标题，图标右上角为未读数角标。选中时显示选中图标和标题颜色。
 */
public class JTabItem extends LinearLayout {

    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mBadge;
    /**
     * The icon fields are drawable resource ids, but the color fields hold resolved ARGB values,
     * not resource ids.
     */
    private int mNormalIcon;
    private int mSelectedIcon;
    private int mNormalColor;
    private int mSelectedColor;

    private JTabItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        FrameLayout iconBox = new FrameLayout(context);
        mIcon = new ImageView(context);
        iconBox.addView(mIcon);
        mBadge = new TextView(context);
        mBadge.setTextColor(Color.WHITE);
        mBadge.setTextSize(9);
        mBadge.setGravity(Gravity.CENTER);
        // 4 dp of side padding, with a corner radius of twice that (8 dp), so short counts draw as
        // rounded pills.
        int pad = DensityUtil.dip2px(context, 4);
        mBadge.setPadding(pad, 0, pad, 0);
        GradientDrawable badgeBg = new GradientDrawable();
        badgeBg.setColor(Color.RED);
        badgeBg.setCornerRadius(pad * 2);
        mBadge.setBackground(badgeBg);
        mBadge.setVisibility(GONE);
        // TOP|END puts the badge top right in left-to-right layouts and top left in right-to-left
        // ones.
        iconBox.addView(mBadge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        addView(iconBox);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        addView(mTitle);
    }

    @Override
    public void setSelected(boolean selected) {
        // super keeps the View's own selected state in step for state-based drawables, while the
        // icon and color swap is done here by hand.
        super.setSelected(selected);
        mIcon.setImageResource(selected ? mSelectedIcon : mNormalIcon);
        mTitle.setTextColor(selected ? mSelectedColor : mNormalColor);
    }

    /**
     * 显示未读数角标，num 不大于 0 时隐藏
     */
    public void setUnreadNum(int num) {
        // Zero or a negative count hides the badge. Any positive count is shown in full, so 150
        // shows "150".
        if (num <= 0) {
            setGone();
            return;
        }
        mBadge.setText(String.valueOf(num));
        mBadge.setVisibility(VISIBLE);
    }

    public void setGone() {
        mBadge.setVisibility(GONE);
    }

    public static class Builder {
        private final Context mContext;
        private boolean mTextBold;
        private int mTextSize;
        /**
         * These hold color resource ids that create() resolves. Both must name real color
         * resources before create(), or getColor throws Resources.NotFoundException.
         */
        private int mNormalColorRes;
        private int mSelectedColorRes;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder titleTextBold(boolean bold) {
            mTextBold = bold;
            return this;
        }

        public Builder titleTextSize(int size) {
            mTextSize = size;
            return this;
        }

        public Builder titleNormalColor(int colorRes) {
            mNormalColorRes = colorRes;
            return this;
        }

        public Builder titleSelectedColor(int colorRes) {
            mSelectedColorRes = colorRes;
            return this;
        }

        public JTabItem create(int normalIcon, int selectedIcon, String title) {
            JTabItem item = new JTabItem(mContext);
            item.mNormalIcon = normalIcon;
            item.mSelectedIcon = selectedIcon;
            item.mNormalColor = mContext.getResources().getColor(mNormalColorRes);
            item.mSelectedColor = mContext.getResources().getColor(mSelectedColorRes);
            item.mTitle.setText(title);
            // A size of 0 or less keeps the TextView's default size. Other sizes are taken as sp.
            if (mTextSize > 0) {
                item.mTitle.setTextSize(mTextSize);
            }
            item.mTitle.setTypeface(mTextBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Applies the normal icon and color at once, which setting the fields alone would not
            // do.
            item.setSelected(false);
            return item;
        }
    }
}
