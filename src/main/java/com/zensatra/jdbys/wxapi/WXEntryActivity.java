/*
 * Gets a WeChat authorization code and returns it to the activity that started this one for
 * result. The first instance reads the "appId" extra, registers it, sends a SendAuth request with
 * scope snsapi_userinfo and parks itself in the static waiting field. The reply then reaches
 * onResp, which sets the result on the parked instance and finishes both instances.
 */
package com.zensatra.jdbys.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权入口：向微信请求授权 code，微信回调后以结果码 200 和 extra "code" 返回给调用方
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    /** The instance started for result, waiting while WeChat runs; WeChat answers to a new instance (new task). */
    private static WXEntryActivity waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getIntent().getStringExtra("appId"), false);
        // If the intent already holds WeChat's reply, handleIntent passes it to onResp, so this
        // instance must not send a second request.
        if (api.handleIntent(getIntent(), this)) {
            return;
        }
        waiting = this;
        api.registerApp(getIntent().getStringExtra("appId"));
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());
        // When the request can't be sent, the activity finishes without calling setResult, so the
        // caller gets RESULT_CANCELED.
        if (!api.sendReq(req)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the field only for the parked instance, so destroying the reply instance leaves
        // the waiting one in place.
        if (waiting == this) {
            waiting = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Falls back to this instance when nothing is parked.
        WXEntryActivity target = waiting != null ? waiting : this;
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            target.setResult(200, new Intent().putExtra("code", ((SendAuth.Resp) resp).code));
        }
        // Any failed or non-auth response finishes the caller with no result set.
        target.finish();
        finish();
    }
}
