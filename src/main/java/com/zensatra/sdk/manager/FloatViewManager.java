/*
 * Puts a draggable float ball on the game activity's content frame. setBg builds the views once: a
 * JzFloatLayout holding a FrameLayout ball, which holds an icon and a small red dot. On later
 * calls setBg only resizes the ball, swaps the icon and attaches the layout if it has no parent.
 * The layout's click and drag events go to the FloatViewCallback and OnDartListener. The remaining
 * setters act directly on the views setBg created.
 */
package com.zensatra.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zensatra.common.utils.DensityUtil;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.widget.JzFloatLayout;

/**
 * 悬浮球：游戏 Activity 内容区上的 JzFloatLayout，唯一子 View 为图标 + 右上角红点。
 */
public class FloatViewManager {

    private static FloatViewManager mInstance;
    private JzFloatLayout mFloatLayout;
    private FrameLayout mBall;
    private ImageView mIcon;
    private View mDot;
    private FloatViewCallback mCallback;
    private OnDartListener mOnDartListener;

    public interface FloatViewCallback {
        void onViewClick();
    }

    public interface OnDartListener {
        void onDartListener(boolean isDart, boolean isUp, boolean isDartHide);
    }

    /**
     * context is not stored. Views exist only after setBg, and the other setters dereference them,
     * so calling those setters before setBg throws a NullPointerException.
     */
    public static synchronized FloatViewManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FloatViewManager();
        }
        return mInstance;
    }

    /**
     * 设置悬浮球图标（drawable 名）和大小（dp），首次调用时创建悬浮球并加到 Activity 的内容区
     */
    public void setBg(Activity activity, String drawableName, int sizeDp) {
        if (mFloatLayout == null) {
            mFloatLayout = new JzFloatLayout(activity, null);
            // JzFloatLayout 只在自身可点击时才能收到完整的触摸序列
            mFloatLayout.setClickable(true);
            // Events are forwarded to whatever callback and listener are set when the event fires,
            // so both may be set before or after setBg.
            mFloatLayout.setOnDartListener(new JzFloatLayout.OnDartListener() {
                @Override
                public void onClick() {
                    if (mCallback != null) {
                        mCallback.onViewClick();
                    }
                }

                @Override
                public void onDartListener(boolean isDart, boolean isUp, boolean isDartHide) {
                    if (mOnDartListener != null) {
                        mOnDartListener.onDartListener(isDart, isUp, isDartHide);
                    }
                }
            });
            mBall = new FrameLayout(activity);
            mIcon = new ImageView(activity);
            // The icon fills the ball. The dot is added after the icon, so it draws on top of it.
            mBall.addView(mIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mDot = new View(activity);
            GradientDrawable dotBg = new GradientDrawable();
            dotBg.setShape(GradientDrawable.OVAL);
            dotBg.setColor(Color.RED);
            mDot.setBackground(dotBg);
            mDot.setVisibility(View.INVISIBLE);
            // The dot is 8 dp square and is pinned to the ball's top-end corner.
            int dotSize = DensityUtil.dip2px(activity, 8);
            mBall.addView(mDot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END));
            mFloatLayout.addView(mBall);
        }
        // Size is converted from dp on every call, so the latest call decides the ball's pixel
        // size.
        int size = DensityUtil.dip2px(activity, sizeDp);
        mBall.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        mIcon.setImageResource(InflaterUtils.getDrawable(activity, drawableName));
        // Attaches only when the layout has no parent. A layout still attached to an earlier
        // activity is not moved to this one.
        if (mFloatLayout.getParent() == null) {
            FrameLayout content = activity.findViewById(android.R.id.content);
            // Added with WRAP_CONTENT, so the layout takes the ball's size.
            content.addView(mFloatLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setCallback(FloatViewCallback callback) {
        mCallback = callback;
    }

    public void setOnDartListener(OnDartListener listener) {
        mOnDartListener = listener;
    }

    /**
     * The activity argument is ignored. Only the float layout's visibility changes.
     */
    public void setViewVisibility(Activity activity, int visibility) {
        mFloatLayout.setVisibility(visibility);
    }

    /**
     * 红点显示/隐藏；hide 与 visibility 一致（INVISIBLE 时为 true）
     */
    public void setDotVisibility(Activity activity, int visibility, boolean hide) {
        // Only the dot's visibility is applied. The ball and the hide argument have no effect
        // here.
        mDot.setVisibility(visibility);
    }

    public void setXY(Activity activity, int x, int y) {
        // setX and setY adjust translation so that the layout's visual left and top land at x and
        // y pixels inside the content frame.
        mFloatLayout.setX(x);
        mFloatLayout.setY(y);
    }

    public void setAlpha(Activity activity, float alpha) {
        mFloatLayout.setAlpha(alpha);
    }

    public void setIsDartHide(boolean isDartHide) {
        mFloatLayout.setIsDartHide(isDartHide);
    }

    public JzFloatLayout getJzFloatLayout() {
        // Null until setBg has run.
        return mFloatLayout;
    }
}
