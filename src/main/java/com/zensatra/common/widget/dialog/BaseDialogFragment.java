/*
 * Subclasses are set up with chained setters and then shown with show(), which needs
 * setFragmentManager to have been called first. The self-typed T lets each setter return the
 * subclass type, so calls keep chaining. The setters only store values, and onStart applies them.
 * setCancelableOutside is the exception: it also updates a dialog that already exists. initView
 * receives the finished view each time a view is created.
 */
package com.zensatra.common.widget.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 弹窗基类：布局来自 layoutView()（非空时）或 layoutRes()，窗口透明无标题，
 * onStart 时按屏幕宽高比例、对齐方式设置窗口。
 */
public abstract class BaseDialogFragment<T extends BaseDialogFragment<T>> extends DialogFragment {

    protected Context mContext;
    private FragmentManager mFragmentManager;
    /**
     * Fractions of the screen size, such as 0.8 for 80%. A value of 0 or less keeps the window's
     * existing size.
     */
    private float mWidthScale;
    private float mHeightScale;
    /**
     * When true, the matching fraction is recomputed after a configuration change. When false, the
     * size set in onStart stays.
     */
    private boolean mKeepWidthScale;
    private boolean mKeepHeightScale;
    private int mGravity = Gravity.CENTER;
    private boolean mCancelableOutside = true;

    protected abstract int layoutRes();

    protected abstract ViewHandlerListener viewHandler();

    protected abstract View layoutView();

    public abstract void initView(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, and
        // DialogFragment sets it after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = layoutView();
        return view != null ? view : inflater.inflate(layoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both flags must allow it: setCancelableAll(false) also turns off touch-outside
        // cancelling even when mCancelableOutside is true.
        getDialog().setCanceledOnTouchOutside(mCancelableOutside && isCancelable());
        // onStart runs each time the fragment starts, and it reapplies both fractions whatever the
        // keep flags say.
        applyWindow(true, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 横竖屏切换后，只有 keep 的比例按新的屏幕尺寸重新计算
        if (getDialog() != null) {
            applyWindow(mKeepWidthScale, mKeepHeightScale);
        }
    }

    private void applyWindow(boolean width, boolean height) {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (width && mWidthScale > 0) {
            // Example: a 1080 px wide screen with a fraction of 0.8 gives 864. The cast truncates
            // any fraction of a pixel.
            params.width = (int) (dm.widthPixels * mWidthScale);
        }
        if (height && mHeightScale > 0) {
            params.height = (int) (dm.heightPixels * mHeightScale);
        }
        params.gravity = mGravity;
        window.setAttributes(params);
    }

    public T setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return self();
    }

    public void show() {
        // The tag is the subclass's simple name, so two instances of the same subclass share one
        // tag.
        show(mFragmentManager, getClass().getSimpleName());
    }

    public T setCancelableAll(boolean cancelable) {
        setCancelable(cancelable);
        return self();
    }

    public T setCancelableOutside(boolean cancelableOutside) {
        mCancelableOutside = cancelableOutside;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelableOutside);
        }
        return self();
    }

    public T setWidthScale(float widthScale) {
        mWidthScale = widthScale;
        return self();
    }

    public T setHeightScale(float heightScale) {
        mHeightScale = heightScale;
        return self();
    }

    public T setKeepWidthScale(boolean keepWidthScale) {
        mKeepWidthScale = keepWidthScale;
        return self();
    }

    public T setKeepHeightScale(boolean keepHeightScale) {
        mKeepHeightScale = keepHeightScale;
        return self();
    }

    public T setGravity(int gravity) {
        mGravity = gravity;
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
