package com.renrario.watching.share;

import android.app.Activity;
import android.content.Intent;
import android.webkit.URLUtil;

import com.renrario.watching.share.callback.SharePlatform;
import com.renrario.watching.share.callback.ShareService;
import com.renrario.watching.share.entity.ShareParams;
import com.renrario.watching.share.entity.ShareSelectModel;
import com.renrario.watching.share.platforms.PlatformManager;
import com.renrario.watching.share.platforms.PlatformType;
import com.renrario.watching.sharesdk.AuthorizeManager;
import com.renrario.watching.sharesdk.PlatformActionListener;
import com.renrario.watching.sharesdk.ShareResult;
import com.renrario.watching.sharesdk.ShareResultHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享管理类: runs a share on its platform and keeps what the platforms' answers need.
 */
public class ShareManager implements ShareService {

    /**
     * Replaced by a subclass's static initializer, as WatchingShareManager does.
     */
    protected static ShareManager instance = new ShareManager();

    /**
     * WeChat requests waiting for WXEntryActivity, by transaction.
     */
    protected final Map<String, ShareResult> wxAgents = new HashMap<String, ShareResult>();

    /**
     * The platform of the latest share; activity results go to it.
     */
    protected SharePlatform sharePlatform;

    public static ShareManager getInstance() {
        return instance;
    }

    protected ShareManager() {
    }

    /**
     * Shares the model's content to the platform named like its method. Toasts follow
     * listener.isEnabled().
     */
    public void shareLogic(Activity activity, ShareSelectModel model, PlatformActionListener listener) {
        PlatformType type = PlatformType.valueOf(model.getMethod().name());
        ShareResultHandler handler = AuthorizeManager.getInstance().getAuthorizeAdapter(listener);
        SharePlatform platform = PlatformManager.getInstance().getPlatform(activity, type, handler);
        if (platform == null) {
            return;
        }

        ShareParams params = new ShareParams();
        params.title = model.getTitle();
        params.text = model.getContent();
        params.web_url = model.getWeb_url();
        // The image address may also be a local file, such as a screenshot.
        String imgUrl = model.getImgUrl();
        if (URLUtil.isNetworkUrl(imgUrl)) {
            params.imgUrl = imgUrl;
        } else {
            params.imgPath = imgUrl;
        }
        params.img = model.getImage();
        params.shareType = model.getShareType();
        params.appname = model.getAppname();
        params.logoResId = model.getLogoResId();

        sharePlatform = platform;
        platform.share(params);
    }

    public void addWxAgent(String transaction, ShareResult result) {
        wxAgents.put(transaction, result);
    }

    public ShareResult removeWxAgent(String transaction) {
        return wxAgents.remove(transaction);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sharePlatform != null) {
            sharePlatform.onActivityResult(requestCode, resultCode, data);
        }
    }
}
