/*
 * Extends the QQ platform to post to QZone, keeping login, logout and user info from
 * QQDefaultPlatform while replacing share, invite and result handling. share posts
 * QZoneShareRunnable to the UI thread, which sends either a link through shareToQzone or a local
 * picture through publishToQzone. Every result goes to the single QZoneShareListener made in the
 * constructor, directly or through onActivityResult. Invites do nothing.
 */
package com.renrario.watching.share.platforms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.renrario.watching.share.callback.SharePlatform;
import com.renrario.watching.share.entity.ShareParams;
import com.renrario.watching.sharesdk.ShareResultHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public final class QZoneDefaultPlatform extends QQDefaultPlatform {
    /**
     * Used as the QZone key type in both link branches; nothing in this class changes it.
     */
    private int keyType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
    protected Tencent tencent;
    private QZoneShareListener shareListener;

    public QZoneDefaultPlatform(Activity activity, ShareResultHandler listener) {
        // The super constructor runs first, while the platform type is still QQ.
        super(activity, listener);
        this.setPlatformType(PlatformType.QZone);
        // getAppKey reads segment 1, the same value getAppId gives; this one instance serves every
        // QZone share.
        this.tencent = Tencent.createInstance(this.getPlatformInfo().getAppKey(), activity);
        // One listener serves every share and onActivityResult, so results from different shares
        // are not told apart.
        this.shareListener = new QZoneShareListener(activity, QZoneDefaultPlatform.this, QZoneDefaultPlatform.this.getListener());
    }

    /**
     * Overridden to do nothing, so an invite sends nothing and no callback fires.
     */
    @Override
    public final void invite(ShareParams message) {
    }

    @Override
    public final void share(ShareParams message) {

        if (this.getActivity() == null || this.getActivity().isFinishing()) {
            return;
        }

        this.getActivity().runOnUiThread(new QZoneShareRunnable(this.tencent, message));

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10104: result of a QZone share request
        if (requestCode == 10104) {
            // Unlike the QQ version, every result code is passed to the SDK, so cancels and
            // failures also reach the listener.
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }
    }

    final class QZoneShareListener implements IUiListener {
        Activity activity;
        SharePlatform platform;
        ShareResultHandler adapter;

        public QZoneShareListener(Activity activity, SharePlatform platform, ShareResultHandler adapter) {
            this.activity = activity;
            this.platform = platform;
            this.adapter = adapter;
        }

        @Override
        public final void onComplete(Object o) {
            if (adapter != null) {
                adapter.onComplete(this.platform, 5);
            }
        }

        @Override
        public final void onError(UiError error) {
            new StringBuilder("QQ空间分享失败 ").append(error.errorDetail).append(" ")
                    .append(error.errorMessage);

            // The toast is shown only for a non-empty message. onError with code 5 still follows
            // whenever an adapter exists.
            if (adapter != null) {
                if (!TextUtils.isEmpty(error.errorMessage)) {

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    Toast.makeText(getActivity(), "分享失败，" + error.errorMessage,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    adapter.showToast();
                }
                adapter.onError(this.platform, 5);
            }
        }

        @Override
        public final void onCancel() {
            if (adapter != null) {
                adapter.onCancel(this.platform, 5);
            }
        }
    }

    /**
     * An empty type, "share_type_default" and "share_type_default_type_pic" all share a link with
     * at most one image URL, differing only in title and summary; any other non-empty type takes
     * the publish branch with the local image path.
     */
    protected class QZoneShareRunnable implements Runnable {
        Tencent tencent;
        ShareParams values;

        public QZoneShareRunnable(Tencent tencent, ShareParams values) {
            this.tencent = tencent;
            this.values = values;
        }

        public void run() {

            final Bundle params = new Bundle();

            if (!TextUtils.isEmpty(values.shareType) && !values.shareType.equalsIgnoreCase("share_type_default")) {
                if (values.shareType.equalsIgnoreCase("share_type_default_type_pic")) {
                    params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, keyType);
                    params.putString(QzoneShare.SHARE_TO_QQ_TITLE, values.getAppname());
                    params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, values.getTitle());
                    params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, values.getWeb_url());
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    // An empty image URL leaves the list empty rather than holding an empty entry.
                    if (!TextUtils.isEmpty(values.getImgUrl())) {
                        imageUrls.add(values.getImgUrl());
                    }
                    params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);

                    // A null tencent skips the call and no callback fires.
                    if (tencent != null) {
                        tencent.shareToQzone(QZoneDefaultPlatform.this.getActivity(), params, shareListener);
                    }
                } else {
                    // local picture, published as a mood post
                    params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, 3);
                    params.putString(QzoneShare.SHARE_TO_QQ_TITLE, values.getAppname());
                    params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, values.getTitle());

                    ArrayList<String> imageUrls = new ArrayList<String>();
                    // The local path is added even when null or empty.
                    imageUrls.add(values.getImgPath());
                    params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);

                    if (tencent != null) {
                        tencent.publishToQzone(QZoneDefaultPlatform.this.getActivity(), params, shareListener);
                    }
                }
            } else {
                params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, keyType);
                params.putString(QzoneShare.SHARE_TO_QQ_TITLE, values.getTitle());
                params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, values.getText());
                params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, values.getWeb_url());
                ArrayList<String> imageUrls = new ArrayList<String>();
                if (!TextUtils.isEmpty(values.getImgUrl())) {
                    imageUrls.add(values.getImgUrl());
                }
                params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);

                if (tencent != null) {
                    tencent.shareToQzone(QZoneDefaultPlatform.this.getActivity(), params, shareListener);
                }
            }
        }
    }

}
