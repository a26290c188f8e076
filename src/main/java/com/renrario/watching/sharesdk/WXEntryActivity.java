/*
 * Receives responses that the WeChat app returns through the WeChat SDK and routes each one to the
 * pending share or authorization it belongs to. The response's transaction id is used to take the
 * matching ShareResult out of ShareManager. Its listener then gets onComplete, onCancel or onError
 * with the platform and code. A successful authorization instead stores the token and hands
 * control to WechatDefaultPlatform. The activity finishes after each response.
 */
package com.renrario.watching.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrario.watching.share.ShareManager;
import com.renrario.watching.share.platforms.PlatformInfo;
import com.renrario.watching.share.platforms.PlatformManager;
import com.renrario.watching.share.platforms.PlatformType;
import com.renrario.watching.share.platforms.WechatDefaultPlatform;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PlatformInfo info = PlatformManager.getInstance().getPlatformInfo(PlatformType.Wechat);
        // A missing Wechat PlatformInfo falls back to an empty app key. handleIntent then
        // dispatches the launching intent to onReq or onResp.
        wxApi = WXAPIFactory.createWXAPI(this, (info == null ? "" : info.getAppKey()), false);

        wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        new StringBuilder("WX onNewIntent:").append(intent);

        // setIntent keeps getIntent pointing at the latest delivery when the activity is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        new StringBuilder("WX onReq:").append(baseReq.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        new StringBuilder("WX onResp:").append(resp);

        ShareResult result = null;
        if (resp != null) {
            // Removing by transaction id means each pending result is handled at most once. An
            // unknown id leaves result null, and no listener is called.
            result = ShareManager.getInstance().removeWxAgent(resp.transaction);
        }

        switch (resp.errCode) {
            // Auth denied and unknown codes report onError, while a user cancel reports onCancel.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                new StringBuilder("WX onResp:ERR_AUTH_DENIED ").append(resp.errStr);
                if (result != null && result.getListener() != null) {
                    result.getListener().onError(result.getPlatform(), result.getCode());
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                new StringBuilder("WX onResp:ERR_OK ").append(resp.errStr);
                // type 1: response to an authorization request
                if (1 == resp.getType() && resp instanceof SendAuth.Resp) {
                    if (result != null && result.getPlatform() instanceof WechatDefaultPlatform) {
                        // The token goes on the result, which is registered again under the same
                        // transaction before handleAuthResponse. The listener is not called on
                        // this path.
                        result.setToken(((SendAuth.Resp) resp).token);
                        ShareManager.getInstance().addWxAgent(resp.transaction, result);
                        ((WechatDefaultPlatform) result.getPlatform()).handleAuthResponse();
                    }
                } else if (result != null && result.getListener() != null) {
                    result.getListener().onComplete(result.getPlatform(), result.getCode());
                }
                break;


            case BaseResp.ErrCode.ERR_USER_CANCEL:
                new StringBuilder("WX onResp:ERR_USER_CANCEL ").append(resp.errStr);
                if (result != null && result.getListener() != null) {
                    result.getListener().onCancel(result.getPlatform(), result.getCode());
                }
                break;
            default:
                new StringBuilder("WX onResp:default ").append(resp.errStr);
                if (result != null && result.getListener() != null) {
                    result.getListener().onError(result.getPlatform(), result.getCode());
                }
                break;
        }

        // Reached in every branch, so the activity closes once the response is handled.
        finish();
    }
}
