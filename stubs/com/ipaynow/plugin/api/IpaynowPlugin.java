// Stand-in for the iPaynow billing SDK (a billing service, not rebuilt): answers unpaid.
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {

    /**
     * The respCode that pay() answers. "02" = the user cancelled, so nothing is paid.
     * Only tests may set "00" (paid).
     */
    public static String answerCode = "02";

    private static final IpaynowPlugin instance = new IpaynowPlugin();

    private Context context;
    private IpaynowLoading loading;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    public IpaynowPlugin init(Context context) {
        this.context = context;
        return this;
    }

    public IpaynowPlugin unCkeckEnvironment() {
        return this;
    }

    public IpaynowLoading getDefaultLoading() {
        return new IpaynowLoading(context);
    }

    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        this.loading = loading;
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String token) {
        final ReceivePayResult target = receiver;
        final IpaynowLoading shown = loading;
        final String code = answerCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shown != null) {
                    shown.dismiss();
                }
                ResponseParams params = new ResponseParams();
                params.respCode = code;
                params.errorCode = "00".equals(code) ? "" : code;
                params.respMsg = "00".equals(code) ? "paid" : "not paid";
                if (target != null) {
                    target.onIpaynowTransResult(params);
                }
            }
        });
    }
}
