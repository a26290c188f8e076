/*
 * Builds a map of platform settings from Android resources, keyed by enum name and held by one
 * singleton, and creates share platform objects on request. The instance is made when the class is
 * first loaded, so AppGlobals.getAppContext() must already work by then. The constructor fills the
 * map through onloadPlatformInfos and then registers the Wechat app key with the WeChat SDK.
 * getPlatformInfo answers lookups from that map, and getPlatform makes a new platform object on
 * each call.
 */
package com.renrario.watching.share.platforms;

import android.app.Activity;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.renrario.watching.AppGlobals;
import com.renrario.watching.share.R;
import com.renrario.watching.share.callback.SharePlatform;
import com.renrario.watching.sharesdk.ShareResultHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PlatformManager implements Serializable {

    protected static PlatformManager instance = new PlatformManager();
    protected Map<String, PlatformInfo> infos = new HashMap<String, PlatformInfo>();

    public static PlatformManager getInstance() {
        return instance;
    }

    protected PlatformManager() {
        // The infos initializer runs before this body, so the map is non-null and empty here and
        // the load always runs once.
        if (infos != null && infos.size() == 0) {
            onloadPlatformInfos();
        }

        try {

            try {

                // Registration uses item 1 of the Wechat entry; a missing entry or an empty key
                // skips it, and any SDK or context failure is printed and swallowed so
                // construction still completes.
                PlatformInfo wechatInfo = getPlatformInfo(PlatformType.Wechat);

                if (wechatInfo != null) {
                    String appKey = wechatInfo.getAppKey();
                    if (!TextUtils.isEmpty(appKey)) {
                        WXAPIFactory.createWXAPI(
                                AppGlobals.getAppContext(), appKey, false)
                                .registerApp(appKey);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } finally {
        }
    }

    /**
     * Each item of sharelib_platforms is the resource id of another string array whose item 0 must
     * equal a PlatformType name, ignoring case; otherwise no PlatformInfo is made and the whole
     * entry is skipped. Example: an entry "qq", "1001", ... becomes the QQ info with name "qq" and
     * app key "1001". Results go into a local map that replaces the shared contents only at the
     * end, so a failed resource read leaves infos empty.
     */
    public void onloadPlatformInfos() {
        final Map<String, PlatformInfo> infos = new HashMap<String, PlatformInfo>();
        TypedArray providerArray = null;
        try {
            providerArray = AppGlobals.getAppContext().getResources()
                    .obtainTypedArray(R.array.sharelib_platforms);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (providerArray != null) {
            try {
                for (int index = 0; index < providerArray.length(); index++) {
                    // A missing id yields 0, which makes obtainTypedArray throw; that is caught
                    // and the entry skipped.
                    int id = providerArray.getResourceId(index, 0);
                    TypedArray array = null;
                    try {
                        array = AppGlobals.getAppContext().getResources()
                                .obtainTypedArray(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (array != null) {
                        try {
                            PlatformInfo info = null;
                            for (int idx = 0; idx < array.length(); idx++) {
                                String value = array.getString(idx);
                                // Only item 0 picks the type, and it is then appended as segment 0
                                // like every later item.
                                if (idx == 0) {
                                    for (PlatformType type : PlatformType
                                            .values()) {
                                        if (type.name().equalsIgnoreCase(value)) {
                                            info = new PlatformInfo(type);
                                            break;
                                        }
                                    }
                                }
                                if (info != null) {
                                    info.addSegment(value);
                                }
                            }
                            if (info != null && info.getName() != null) {
                                // Keyed by the enum name that getPlatformInfo looks up, whatever
                                // the case of item 0. A later entry for the same type replaces an
                                // earlier one.
                                infos.put(info.getType().name(), info);
                            }
                        } finally {
                            array.recycle();
                        }
                    }
                }
            } finally {
                providerArray.recycle();
            }
        }
        onLoaded(infos);
    }

    /**
     * Refills the existing map instance, so an empty load removes all earlier entries.
     */
    protected void onLoaded(final Map<String, PlatformInfo> infos) {
        this.infos.clear();
        this.infos.putAll(infos);
    }

    /**
     * Returns a new object on every call; MobileCom, MI and null get null. The QQ and QZone
     * constructors throw when their settings are missing.
     */
    public SharePlatform getPlatform(Activity activity, PlatformType type,
                                     ShareResultHandler listener) {

        SharePlatform platform = null;

        if (PlatformType.SinaWeibo == type) {
            platform = new SinaWeiboDefaultPlatform(activity, listener);
        } else if (PlatformType.Wechat == type) {
            platform = new WechatDefaultPlatform(activity, listener);
        } else if (PlatformType.WechatMoment == type) {
            platform = new WechatMomentPlatform(activity, listener);
        } else if (PlatformType.QQ == type) {
            platform = new QQDefaultPlatform(activity, listener);
        } else if (PlatformType.QZone == type) {
            platform = new QZoneDefaultPlatform(activity, listener);
        }

        return platform;
    }

    /**
     * Null for a null type or a type with no loaded entry.
     */
    public PlatformInfo getPlatformInfo(PlatformType type) {

        if (type == null) {
            return null;
        }

        return infos.get(type.name());
    }
}
