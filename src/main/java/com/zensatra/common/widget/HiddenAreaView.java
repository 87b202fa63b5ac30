/*
 * Draws a quarter-circle wedge in the view's top-left, with an icon and a fixed label over it. The
 * wedge is sized from a width and height given through setH_W, plus half the screen's height in
 * portrait or half its width in landscape. A caller sets the size with setH_W and then calls
 * setInvalidate, because setH_W alone does not redraw.
 */
package com.zensatra.common.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zensatra.common.utils.DensityUtil;
import com.zensatra.common.utils.InflaterUtils;

public class HiddenAreaView extends View {

    /**
     * Base size in pixels before the half-screen extension is added; it stays 0 until setH_W is
     * called, so the wedge then spans only the half-screen amount.
     */
    private int w;
    private int h;

    public HiddenAreaView(Context context) {
        super(context);


    }

    public HiddenAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public HiddenAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public HiddenAreaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ffff7777"));
        paint.setAntiAlias(true);

        Paint paintIcon = new Paint();
        paintIcon.setColor(Color.parseColor("#ffffffff"));
        paintIcon.setAntiAlias(true);

        Paint paintTxt = new Paint();
        paintTxt.setTextSize(DensityUtil.dip2px(getContext(), 12));
        paintTxt.setColor(Color.parseColor("#ffffffff"));
        paintTxt.setAntiAlias(true);


        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Bitmap icon = BitmapFactory.decodeResource(getResources(), InflaterUtils.getDrawable(getContext(), "jzyx_hilde_icon"));
        int w = this.w;
        int h = this.h;
        // Example: setH_W(100, 100) in portrait with a 1920-pixel screen height gives w = h = 100
        // + 960 = 1060.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            w = w + screenHeight / 2;
            h = h + screenHeight / 2;

        } else {
            w = w + screenWidth / 2;
            h = h + screenWidth / 2;
        }

        RectF rectF = new RectF(0, 0, w, h);
        // A 90-degree sweep from 180 degrees runs clockwise from the oval's left edge to its top,
        // so a 1060 by 1060 oval gives a wedge centred at (530, 530) that fills its upper-left
        // quarter.
        canvas.drawArc(rectF, 180, 90, true, paint);

        canvas.drawBitmap(icon, DensityUtil.dip2px(getContext(), 80), DensityUtil.dip2px(getContext(), 70), paintIcon);
        canvas.drawText("隐藏浮窗", DensityUtil.dip2px(getContext(), 75), DensityUtil.dip2px(getContext(), 120), paintTxt);
    }

    public void setH_W(int w, int h) {
        this.w = w;
        this.h = h;
    }

    public void setInvalidate() {
        invalidate();
    }
}
