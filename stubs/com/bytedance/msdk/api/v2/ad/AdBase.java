// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): what every ad shares. Loads answer on the main thread, with success unless system property gromore.fail is non-empty; a shown ad is no longer ready.
package com.bytedance.msdk.api.v2.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;

import java.util.function.Consumer;

/** Public only because the ad types sit in other packages; its helpers are protected. */
public abstract class AdBase {
    protected static final RewardItem REWARD = new RewardItem() {
    };
    protected boolean ready;
    private boolean loaded;

    protected AdBase() {
    }

    public String getPreEcpm() {
        return loaded ? "100.00" : "-1";
    }

    protected static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    protected void load(Runnable success, Consumer<AdError> failure) {
        String fail = System.getProperty("gromore.fail");
        if (fail != null && !fail.isEmpty()) {
            AdError error = new AdError(40000, "no ad (gromore.fail=" + fail + ")");
            post(() -> failure.accept(error));
        } else {
            post(() -> {
                loaded = ready = true;
                success.run();
            });
        }
    }

    /** The ad is used up; the listener calls follow one by one on the main thread. */
    protected void show(Runnable... steps) {
        ready = false;
        for (Runnable step : steps) {
            post(step);
        }
    }

    /** A plain view standing for the ad; it reports onShow each time it is attached to a window. */
    protected static View adView(Context context, Runnable onShow) {
        View view = new View(context);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                post(onShow);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }
}
