/*
 * Implements sharing, invitations and login through the WeChat SDK, using the WeChat platform type
 * and scene 0. Each outgoing request gets a transaction id, is sent with IWXAPI.sendReq, and is
 * registered with ShareManager together with a ShareResult so the reply can later be matched to
 * it. authorize also keeps its id in pendingTransaction. handleAuthResponse uses that id to take
 * the agent back and, when it holds a token, starts SendAuthRunnable on a new thread. That
 * runnable exchanges the token, stores the account and then starts UserInfoRunnable to fill in
 * nickname, gender and avatar. Outcomes reach the listener as onComplete or onError with an
 * integer kind.
 */
package com.renrario.watching.share.platforms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.renrario.watching.share.ImageUtils;
import com.renrario.watching.share.ShareManager;
import com.renrario.watching.share.callback.SharePlatform;
import com.renrario.watching.share.entity.ShareParams;
import com.renrario.watching.sharesdk.ShareResult;
import com.renrario.watching.sharesdk.ShareResultHandler;
import com.renrario.watching.usercredit.AccountItem;
import com.renrario.watching.usercredit.SinaShareAccountManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.json.JSONObject;

public class WechatDefaultPlatform extends BasePlatform {

    /**
     * Set only by authorize and read only by handleAuthResponse, so handleAuthResponse must follow
     * an authorize call on the same instance; a later authorize overwrites it.
     */
    protected String pendingTransaction; //等待回调的微信授权请求的transaction
    /**
     * Copied into every outgoing share and invite request; it is 0 here, and subclasses change it
     * in their constructor.
     */
    protected int scene;

    public WechatDefaultPlatform(Activity activity, ShareResultHandler listener) {
        super(activity, listener);
        setPlatformType(PlatformType.Wechat);
        this.scene = 0;
    }

    /**
     * 微信登陆授权
     */
    @Override
    public final void authorize() {
        // Returns without any listener callback when there is no live activity from which to show
        // a toast or create the API.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        
        PlatformInfo info = getPlatformInfo();
        if (info == null) {
            return;
        }
        
        // The API is created with the app key and signature checking on, while registration below
        // uses the app id.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(getActivity(), getPlatformInfo().getAppKey(), true);
        if (iwxapi != null && iwxapi.isWXAppInstalled()) {
            if (!iwxapi.registerApp(info.getAppId())) {
                String message = "注册微信客户端失败";
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                getListener().onShareFailed(getPlatformType(), message);
            } else {
                // The id is "userinfo" followed by the millisecond clock, so two calls in the same
                // millisecond produce the same id.
                String context = createTransactionId("userinfo");
                SendAuth.Req req = new SendAuth.Req();
                req.transaction = context;
                // Kept both on the request and in this field so handleAuthResponse can find the
                // agent registered below under the same id.
                this.pendingTransaction = context;
                req.scope = "snsapi_userinfo";
                req.state = "";
                iwxapi.sendReq(req);
                new StringBuilder("WX SendAuthReq:").append(req);
                // Kind 1 matches the kind that SendAuthRunnable later reports through onComplete
                // or onError.
                ShareResult agent = new ShareResult(this, 1, getListener());
                ShareManager.getInstance().addWxAgent(context, agent);
            }
        } else {
            String message = "请安装微信客户端";
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            getListener().onShareFailed(getPlatformType(), message);
        }
    }
    
    /**
     * 处理微信授权请求返回的code
     */
    public final void handleAuthResponse() {
        String context = this.pendingTransaction;
        // The agent is removed rather than read, so a second call for the same transaction finds
        // nothing and starts no exchange.
        ShareResult shareResult = ShareManager.getInstance().removeWxAgent(context);
        
        if (shareResult != null && shareResult.getToken() != null) {
            // The token exchange makes blocking network calls, so it runs on its own thread and
            // every listener callback from it arrives off the calling thread.
            new Thread(new SendAuthRunnable(getActivity(), this, getListener(), shareResult.getToken())).start();
        }
    }

    @Override
    public final boolean isAuthorized() {
        // Overridden only to make the inherited check final.
        return super.isAuthorized();
    }

    @Override
    public final void unauthorize() {
        // The stored account for this platform type is looked up and removed on a background
        // thread, and the listener is then told onComplete with kind 2 from that thread.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                SharePlatform platform = WechatDefaultPlatform.this;
                ShareResultHandler listener = WechatDefaultPlatform.this.getListener();
                String platformAccount = SinaShareAccountManager.getInstance().getPlatformAccount(platform.getPlatformType());
                SinaShareAccountManager.getInstance().removeAccount(platformAccount);

                if (listener != null) {
                    listener.onComplete(platform, 2);
                }
            }
        }).start();
    }

    @Override
    public void invite(ShareParams params) {
        // A decode failure is printed and ignored, which leaves params.img holding whatever it had
        // before.
        if (!TextUtils.isEmpty(params.imgPath)) {
            try {
                params.img = ImageUtils.decodeSampled(params.imgPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unlike authorize, this creates the API with signature checking off.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(getActivity(), getPlatformInfo().getAppKey(), false);
        if (iwxapi != null && iwxapi.isWXAppInstalled()) {
            WXWebpageObject object = new WXWebpageObject();
            object.webpageUrl = params.web_url;
            WXMediaMessage mediaMessage = new WXMediaMessage(object);
            mediaMessage.title = params.title;
            mediaMessage.description = params.text;
            if (params.img != null) {
                // The thumbnail is compressed from the full image here, whereas share first scales
                // it to 90 by 90.
                mediaMessage.thumbData = compressThumbnail(params.img);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            String context = createTransactionId("webpage");
            req.transaction = context;
            req.message = mediaMessage;
            req.scene = scene;
            
            new StringBuilder("WX MyPlatform: sendReq(").append(context).append(")");
            iwxapi.sendReq(req);
            // Invitations are registered with kind 7, while shares use kind 5.
            ShareResult shareResult = new ShareResult(this, 7, getListener());
            ShareManager.getInstance().addWxAgent(context, shareResult);
        } else {
            String message = "请安装微信客户端";
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            getListener().onShareFailed(getPlatformType(), message);
        }
    }

    @Override
    public final void share(ShareParams params) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(getActivity(), getPlatformInfo().getAppKey(), false);
        if (iwxapi != null && iwxapi.isWXAppInstalled()) {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // An empty type or either default type sends a web page card with an optional
            // thumbnail, and "share_type_pic" sends the image itself.
            if (TextUtils.isEmpty(params.shareType)
                    || params.shareType.equalsIgnoreCase("share_type_default")
                    || params.shareType.equalsIgnoreCase("share_type_default_type_pic")) {
                // Trims params.text in place, so the caller sees the shortened text; for example,
                // 1500 characters become the first 1000.
                int maxCount = 1000;
                if (params.text != null && params.text.length() > maxCount) {
                    params.text = params.text.substring(0, maxCount);
                }
                WXWebpageObject object = new WXWebpageObject();
                object.webpageUrl = params.web_url;
                WXMediaMessage mediaMessage = new WXMediaMessage(object);
                mediaMessage.title = params.title;
                mediaMessage.description = params.text;
                // Scaled to a fixed 90 by 90 without regard to the original aspect ratio.
                Bitmap bitmap = params.img == null ? null : Bitmap.createScaledBitmap(params.img, 90, 90, true);
                if (bitmap != null) {
                    mediaMessage.thumbData = compressThumbnail(bitmap);
                }

                String context = createTransactionId("webpage");
                req.transaction = context;
                req.message = mediaMessage;
                req.scene = scene;
            } else if (params.shareType.equalsIgnoreCase("share_type_pic")) {
                Bitmap bitmap = null ;
                if (!TextUtils.isEmpty(params.imgPath)){
                    try {
                        // Catching Throwable also covers out-of-memory errors while decoding, and
                        // any failure falls through to the logo below.
                        bitmap = ImageUtils.decodeSampled(params.imgPath);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                // The logo resource is used when no path is given, when decoding fails, or when
                // the decoded bitmap is already recycled.
                if ( bitmap == null || bitmap.isRecycled() ){
                    bitmap = BitmapFactory.decodeResource(getActivity().getResources(), params.logoResId);
                }
                
                WXImageObject imageObject = new WXImageObject(bitmap);
                WXMediaMessage mediaMessage = new WXMediaMessage();
                mediaMessage.mediaObject = imageObject;
                
                // The thumbnail is 180 wide with the height scaled to keep the aspect ratio; a 720
                // by 1280 image gives 180 by 1280*180/720 = 320. The rawWidth guard keeps the
                // division away from zero.
                int rawWidth = (bitmap.getWidth() > 0) ? bitmap.getWidth() : 180;
                int width = 180;
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / rawWidth, true);
                // createScaledBitmap returns the source itself when the size is unchanged.
                if (thumb != bitmap) {
                    // Recycling is skipped when the thumbnail is the same object, so the thumbnail
                    // stays usable for compression below.
                    bitmap.recycle();
                }
                
                if (thumb != null) {
                    mediaMessage.thumbData = compressThumbnail(thumb);
                }

                String context = createTransactionId("img");
                req.transaction = context;
                req.message = mediaMessage;
                req.scene = scene;
            }
            new StringBuilder("WX MyPlatform: sendReq(").append(req.transaction).append(")");
            iwxapi.sendReq(req);
            // Registered under whichever transaction id the chosen branch set on the request.
            ShareResult shareResult = new ShareResult(this, 5, getListener());
            ShareManager.getInstance().addWxAgent(req.transaction, shareResult);
        } else {
            String message = "请安装微信客户端";
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            getListener().onShareFailed(getPlatformType(), message);
        }
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Final, and handles no activity result for this platform or its subclasses.
        new StringBuilder().append(getClass().getSimpleName()).append(" onActivityResult");
    }
    
    /**
     * Starts with a lossless PNG at quality 100. While the size in whole kilobytes exceeds 32,
     * which means from 33792 bytes up, it re-encodes as JPEG at quality 100, 90 and so on down to
     * 0. Once quality 0 has been tried the loop ends and that output is returned even if it is
     * still over the limit.
     */
    private static byte[] compressThumbnail(Bitmap bitmap) {
        int limit = 32;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        int quality = 100;
        
        while (stream.toByteArray().length / 1024 > limit && quality >= 0) {
            stream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            quality -= 10;
        }

        byte[] data = stream.toByteArray();
        
        try {
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
    
    private static String createTransactionId(String string) {
        return string + System.currentTimeMillis();
    }
    
    /**
     * Turns the token from the authorize reply into an access token, openid, union id and expiry
     * through the OAuth endpoint, and then calls the refresh endpoint with the returned refresh
     * token. It stores the account and reports success only when both calls yield the values it
     * needs.
     */
    protected class SendAuthRunnable implements Runnable {
        
        Activity activity;
        SharePlatform platform;
        ShareResultHandler adapter;
        String token;

        public SendAuthRunnable(Activity activity, SharePlatform platform, ShareResultHandler adapter, String token) {
            this.activity = activity;
            this.platform = platform;
            this.adapter = adapter;
            this.token = token;
        }

        @Override
        public void run() {
            sendAuth(token);
        }

        protected void sendAuth(String token) {
            // Response lines are joined without separators; any failure leaves an empty string, so
            // the JSON parse below fails and every field stays null.
            String send = "";
            BufferedReader tokenReader = null;
            try {
                URL url = new URL("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                        + getPlatformInfo().getAppId() + "&secret=" + getPlatformInfo().getAppSecret() + "&code="
                        + token + "&grant_type=authorization_code");
                URLConnection connection = url.openConnection();
                tokenReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                String lineString = tokenReader.readLine().toString();
                send = send + lineString;
                while ((line = tokenReader.readLine()) != null) {
                    send = send + line;
                }
            } catch (Exception e) {
                e.printStackTrace();
                send = "";
            } finally {
                if (tokenReader != null) {
                    try {
                        tokenReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            String accessToken = null;
            String refreshToken = null;
            String openId = null;
            String unionId = null;
            String expiresIn = null;

            // getString throws on a missing key, so the absence of any one of these five fields,
            // unionid included, clears all of them and leads to onError.
            try {
                JSONObject json = new JSONObject(send);
                accessToken = json.getString("access_token");
                refreshToken = json.getString("refresh_token");
                openId = json.getString("openid");
                unionId = json.getString("unionid");
                expiresIn = json.getString("expires_in");
            } catch (Exception e) {
                accessToken = null;
                unionId = null;
                e.printStackTrace();
                refreshToken = null;
                expiresIn = null;
                openId = null;
            }
            BufferedReader refreshReader = null;
            String refreshTokenResult = "";
            try {
                // Only the refresh_token field of this second response is checked below; its other
                // fields are not used.
                URL refreshUrl = new URL("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid="
                        + getPlatformInfo().getAppId() + "&refresh_token=" + refreshToken + "&grant_type="
                        + "refresh_token");
                URLConnection refreshConnection = refreshUrl.openConnection();
                refreshReader = new BufferedReader(new InputStreamReader(refreshConnection.getInputStream()));
                String firstLine = refreshReader.readLine().toString();
                refreshTokenResult = firstLine;
                String str;
                while ((str = refreshReader.readLine()) != null) {
                    refreshTokenResult = refreshTokenResult + str;
                }
            } catch (Exception e) {
                e.printStackTrace();
                refreshTokenResult = "";
            } finally {
                if (refreshReader != null) {
                    try {
                        refreshReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            String refreshedToken = null;
            try {
                JSONObject json = new JSONObject(refreshTokenResult);
                refreshedToken = json.getString("refresh_token");
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // All four values must be present, so a failed exchange or a failed refresh both end
            // in onError with kind 1.
            if (accessToken != null && openId != null && expiresIn != null && refreshedToken != null) {
                long curTime = new Date().getTime();
                Date issueDate = new Date(curTime);
                // The floor is ten days from now: 10*24*60*60*1000 = 864,000,000 ms.
                Date expireDate = new Date(curTime + 10L * 24L * 60L * 60L * 1000L);

                Date expirePoint = null;
                try {
                    // expires_in is in seconds, so 7200 gives two hours, which is below the
                    // ten-day floor, so the floor is used; a non-numeric value leaves this null
                    // and also falls back to the floor.
                    expirePoint = new Date(new Date().getTime() + 1000L * Long.valueOf(expiresIn).longValue());
                } catch (Exception e) {
                }

                // 授权信息有效期至少10天
                if (expirePoint == null
                        || expirePoint.getTime() < expireDate.getTime()) {
                    expirePoint = expireDate;
                }

                // An empty openid skips storing the account, but success is still reported and the
                // profile lookup still starts.
                if (openId != null && openId.length() > 0) {
                    SinaShareAccountManager.getInstance().addAccount(openId, null, null, null,
                            PlatformType.Wechat.name(), unionId, accessToken, null,
                            1, issueDate, expirePoint, null);
                }
                
                if (adapter != null) {
                    // Kind 1 success is reported before the profile is fetched; the profile step
                    // later reports kind 6 or an error.
                    adapter.onComplete(platform, 1);
                }

                new Thread(new UserInfoRunnable(activity, platform, adapter, openId, accessToken)).start();
            } else {
                // 授权信息校验失败
                if (adapter != null) {
                    adapter.onError(platform, 1);
                }
            }
        }
    }
    
    /**
     * Fetches the WeChat profile for the given openid and access token, then writes nickname,
     * avatar and gender into the stored account. The profile is accepted only when all four fields
     * are present and its openid matches the requested one, ignoring case.
     */
    protected class UserInfoRunnable implements Runnable {
        
        Activity activity;
        SharePlatform platform;
        ShareResultHandler adapter;
        String userId;
        String token;

        public UserInfoRunnable(Activity activity, SharePlatform platform, ShareResultHandler adapter, String userId, String token) {
            this.activity = activity;
            this.platform = platform;
            this.adapter = adapter;
            this.userId = userId;
            this.token = token;
        }

        @Override
        public void run() {
            sendUserInfo(userId, token);
        }

        protected void sendUserInfo(String userId, String accessToken) {
            // Lines are joined without separators, and any failure leaves an empty string so that
            // parsing fails and the result is treated as invalid.
            String result = "";
            BufferedReader reader = null;
            try {
                URL url = new URL("https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid="
                        + userId + "&lang=zh_CN");
                URLConnection connection = url.openConnection();
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;

                String lineString = reader.readLine().toString();
                result = result + lineString;
                while ((line = reader.readLine()) != null) {
                    result = result + line;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            String avatar = null;
            String nickName = null;
            String openId = null;
            String gender = null;
            
            try {
                JSONObject jsonobject = new JSONObject(result);
                // openId is assigned only after all four reads succeed, so a partial response
                // leaves it null and the result invalid.
                String parsedOpenId = jsonobject.getString("openid");
                nickName = jsonobject.getString("nickname");
                gender = jsonobject.getString("sex");
                avatar = jsonobject.getString("headimgurl");
                openId = parsedOpenId;
            } catch (Exception e) {
                e.printStackTrace();
                nickName = null;
                gender = null;
                avatar = null;
            }
            
            boolean valid = (openId != null) && (nickName != null) && (gender != null) && (avatar != null);
            valid = valid && userId.equalsIgnoreCase(openId);
            
            if (valid) {
                updateAccountInfo(activity, platform, adapter, userId, gender, avatar, nickName);
            } else {
                if (adapter != null) {
                    adapter.onError(platform, 1);
                }
            }
        }
        
        final void updateAccountInfo(Activity activity, SharePlatform platform, ShareResultHandler listener,
                String openId, String gender, String avatar, String name) {
            // A sex value of "2" is kept, and anything else, such as "0" or "1", is stored as "1".
            String genderName = "2".equalsIgnoreCase(gender) ? "2" : "1";

            AccountItem account = SinaShareAccountManager.getInstance().getAccount(openId);
            // Only an account stored earlier is updated; when none exists, for example after an
            // empty openid, nothing is written but kind 6 is still reported.
            if (account != null) {
                account.cloneAttributes().updateNickName(name).updateAvatar(avatar).updateGender(genderName)
                        .submit(activity);
            }

            if (listener != null) {
                listener.onComplete(platform, 6);
            }
        }
        
    }
}
