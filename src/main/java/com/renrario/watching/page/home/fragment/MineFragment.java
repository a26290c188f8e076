/*
 * Builds the profile tab, which shows account, message, favorites, share, cache, feedback, update
 * and agreement rows, and opens the matching screen or action when a row is tapped. The header
 * follows AccountManager. It shows the logged-in user or a login prompt, and accountListener
 * (added in onCreate, removed in onDestroy) keeps it current. The unread-message count is fetched
 * whenever the fragment resumes or becomes visible again. It is drawn on a badge and saved to
 * ConfigCache, and onResume later sets the host's tab marker from that cached value. Becoming
 * visible also adds up the sizes of both image disk caches on a background thread and shows the
 * total.
 */
package com.renrario.watching.page.home.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renrario.watching.R;
import com.renrario.watching.account.AccountManager;
import com.renrario.watching.account.UserInfo;
import com.renrario.watching.api.BaseResponse;
import com.renrario.watching.app.AppComponents;
import com.renrario.watching.app.upgrade.UpgradeChecker;
import com.renrario.watching.app.upgrade.UpgradePresenter;
import com.renrario.watching.api.MessageApiService;
import com.renrario.watching.common.cache.ConfigCache;
import com.renrario.watching.common.fragment.BaseFragment;
import com.renrario.watching.model.NoticeMessage;
import com.renrario.watching.page.home.TabSwitcher;
import com.renrario.watching.page.mine.activity.FeedbackActivity;
import com.renrario.watching.page.mine.activity.UserProtocalWebActivity;
import com.renrario.watching.page.mine.collect.activity.MyCollectActivity;
import com.renrario.watching.page.mine.msg.activity.MyMsgActivity;
import com.renrario.watching.page.mine.setting.SettingActivity;
import com.renrario.watching.share.ShareMethod;
import com.renrario.watching.share.entity.ShareSelectModel;
import com.renrario.watching.share.platforms.PlatformType;
import com.renrario.watching.sharesdk.ShareActionListener;
import com.renrario.watching.sharesdk.ShareResultListener;
import com.renrario.watching.sharesdk.ShareSelectPopup;
import com.renrario.watching.sharesdk.ShareTask;
import com.renrario.watching.sharesdk.WatchingShareManager;
import com.renrario.watching.utils.ScreenUtils;
import com.renrario.watching.utils.FileUtils;
import com.renrario.watching.utils.ua.UserActionManager;
import com.renrario.watching.view.dialog.ConfirmDialog;
import com.renrario.watching.view.dialog.OnDialogActionListener;
import com.renrario.watching.view.widget.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * <p>
 * 我的tab 页面
 */
public class MineFragment extends BaseFragment {
    private static final String TAG = MineFragment.class.getSimpleName();
    private ViewGroup userInfoLayout;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private ViewGroup favoriteLayout;
    private ViewGroup messageLayout;
    /**
     * Package-visible like cacheSizeView and drawn over badgeContainer; it is only created in
     * onViewCreated, so it is null before the view exists.
     */
    BadgeView messageBadge;
    private FrameLayout badgeContainer;
    private ViewGroup shareLayout;
    private ViewGroup cacheClearLayout;
    TextView cacheSizeView;
    private ViewGroup feedbackLayout;
    private ViewGroup upgradeLayout;
    private TextView versionView;
    private TextView userAgreementView;

    /**
     * Holds the latest message-count request so a later refresh can cancel one still running
     * before starting its own.
     */
    private Subscription messageSubscription;
    /**
     * Built per view in onViewCreated; hasToolbar and the share row both check it for null and for
     * showing state before use.
     */
    private ShareSelectPopup shareDialog;

    /**
     * The host activity, cast in onAttach; used only to set this tab's marker from the cached
     * message count.
     */
    private TabSwitcher activityListener;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement TabSwitcher fails here at attach time with a
            // ClassCastException naming the activity.
            activityListener = (TabSwitcher) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMessageMarkerListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The account listener registered below is removed only in onDestroy, so it spans every
        // view this fragment creates.
        super.onCreate(savedInstanceState);

        // 注册用户相关事件监听器
        AccountManager.getInstance().addListener(accountListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is the base class field that onViewCreated searches for views, while the
        // wrapped layout is what gets returned.
        contentView = inflater.inflate(R.layout.fragment_mine, container, false);
        return wrapWithLayout(contentView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userInfoLayout = (ViewGroup) contentView.findViewById(R.id.ll_user_info);
        avatarView = (SimpleDraweeView) contentView.findViewById(R.id.iv_user_header);
        nameView = (TextView) contentView.findViewById(R.id.tv_user_name);
        favoriteLayout = (ViewGroup) contentView.findViewById(R.id.ll_favorite);
        messageLayout = (ViewGroup) contentView.findViewById(R.id.ll_message);
        badgeContainer = (FrameLayout) contentView.findViewById(R.id.fl_badge_view);
        // The badge attaches itself to badgeContainer and is hidden after styling until
        // refreshMessageCount finds unread messages.
        messageBadge = new BadgeView(getActivity(), badgeContainer);
        shareLayout = (ViewGroup) contentView.findViewById(R.id.ll_share);
        cacheClearLayout = (ViewGroup) contentView.findViewById(R.id.ll_cache_clear);
        cacheSizeView = (TextView) contentView.findViewById(R.id.tv_cache_size);
        feedbackLayout = (ViewGroup) contentView.findViewById(R.id.ll_feedback);
        upgradeLayout = (ViewGroup) contentView.findViewById(R.id.ll_upgrade_check);
        versionView = (TextView) contentView.findViewById(R.id.tv_version);
        userAgreementView = (TextView) contentView.findViewById(R.id.tv_user_agreement);

        //设置样式
        messageBadge.setBackgroundResource(R.drawable.my_msg_count_bg);
        messageBadge.setBadgePosition(BadgeView.POSITION_CENTER);
        // Offsets the badge by 1 dp horizontally and 0 dp vertically, converted to pixels for the
        // current screen density.
        messageBadge.setBadgeMargin(ScreenUtils.dpToPx(getActivity(), 1.0f), ScreenUtils.dpToPx(getActivity(), 0.0f));
        messageBadge.setGravity(Gravity.CENTER);
        messageBadge.setTextSize(12);
        messageBadge.hide();

        // Every row shares one listener, which tells rows apart by comparing the clicked view with
        // these fields.
        userInfoLayout.setOnClickListener(clickListener);
        favoriteLayout.setOnClickListener(clickListener);
        messageLayout.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        cacheClearLayout.setOnClickListener(clickListener);
        feedbackLayout.setOnClickListener(clickListener);
        upgradeLayout.setOnClickListener(clickListener);
        userAgreementView.setOnClickListener(clickListener);

        // The popup is created without a content model; shareListener supplies the content when a
        // method is picked, and platformListener receives each platform's result.
        shareDialog = WatchingShareManager.getInstance().getZaisouOneKeyShare(getActivity(), null, shareListener);
        shareDialog.setShareHandler(platformListener);

        versionView.setText("v2.0.0");

        AccountManager am = AccountManager.getInstance();
        // The header is set from the login state at view creation; later changes arrive through
        // accountListener.
        if(am.isUserLogin()){
            UserInfo userInfo = am.getUserInfo();
            updateUserInfo(userInfo);
        } else {
            showDefaultUser();
        }
    }

    /**
     * A call closes an open share popup and returns true; only when no popup is showing does it
     * return the base class answer.
     */
    @Override
    public final boolean hasToolbar() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            return true;
        }
        return super.hasToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the count saved by the previous successful refresh, so the marker reflects that
        // earlier fetch and not the one started below; with nothing cached or no host the marker
        // is left unchanged.
        NoticeMessage message = ConfigCache.defaultConfig(NoticeMessage.class, false);
        if(message != null && activityListener != null) {
            activityListener.setTabMarkerVisible(getClass(), message.newMessageCounts > 0);
        }

        refreshMessageCount();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs each time the tab is shown again, refreshing the badge and re-measuring the image
        // caches.
        if(!hidden){
            refreshMessageCount();
            Observable.create(new Observable.OnSubscribe<Long>() {
                @Override
                public void call(Subscriber<? super Long> subscriber) {
                    long diskSize = FileUtils.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory());
                    long imageSize = Fresco.getImagePipelineFactory().getMainFileCache().getSize();
                    // Adds the ImageLoader disk-cache folder size to the Fresco main file cache
                    // size, taking absolute values so a negative figure from either source still
                    // counts as positive.
                    long totalSize = Math.abs(diskSize) + Math.abs(imageSize);
                    subscriber.onNext(totalSize);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            // Converts bytes to megabytes with two decimals, e.g. 3,670,016 /
                            // 1,048,576 gives "3.50 M".
                            String sizeStr = String.format("%.2f M", aLong / (1024 * 1024f));
                            cacheSizeView.setText(sizeStr);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure the stack trace is printed and the previous size text
                            // stays on screen.
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeListener(accountListener);
    }

    /**
     * When logged out, no request is made and the badge is hidden. When logged in, any request
     * still running is cancelled first, so only the newest response updates the badge and the
     * cache.
     */
    private void refreshMessageCount(){
        if(AccountManager.getInstance().isUserLogin()){
            if(messageSubscription != null && !messageSubscription.isUnsubscribed()){
                messageSubscription.unsubscribe();
            }
            messageSubscription = AppComponents.getInstance().getApiClient().create(MessageApiService.class)
                    .getMsgCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResponse>() {
                        @Override
                        public void call(BaseResponse baseResponse) {
                            // The response data must be an Integer, because it is cast directly to
                            // get the unread count.
                            int msgCount = ((Integer) baseResponse.data).intValue();
                            // Kept for onResume, which lights Home's marker on the mine tab from it.
                            NoticeMessage notice = new NoticeMessage();
                            notice.newMessageCounts = msgCount;
                            ConfigCache.save(notice);
                            // For example, a count of 5 sets the text "5" and shows the badge if
                            // it is hidden, while 0 hides it.
                            if(msgCount > 0) {
                                messageBadge.setText(String.valueOf(msgCount));
                                if(!messageBadge.isShown()) {
                                    messageBadge.show();
                                }
                            } else {
                                hideBadge();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A failed request hides the badge and leaves the previously cached
                            // count unchanged.
                            hideBadge();
                        }
                    });
            // The request is also passed to the base class's addSubscription.
            addSubscription(messageSubscription);
        } else {
            hideBadge();
        }
    }

    /**
     * Hides only a badge that is currently shown, so calling it repeatedly has no further effect.
     */
    final void hideBadge(){
        if (messageBadge.isShown()) {
            messageBadge.hide();
        }
    }

    /**
     * Falls back to the default header image when the avatar is null or empty; the name is set
     * exactly as given.
     */
    private void updateUserInfo(UserInfo userInfo) {
        if(!TextUtils.isEmpty(userInfo.avatar)) {
            avatarView.setImageURI(Uri.parse(userInfo.avatar));
        } else {
            avatarView.setImageResource(R.drawable.icon_header_default);
        }
        nameView.setText(userInfo.name);
    }

    /**
     * Logged-out header: the login-prompt image and the login-prompt text.
     */
    private void showDefaultUser() {
        avatarView.setImageResource(R.drawable.weibo_xhdpi);
        nameView.setText(R.string.user_login_by_weibo);
    }

    /**
     * Logged-in users reach settings from the account row and logged-out users are sent to login.
     * The message row records its click in both cases but asks for login through a confirm dialog
     * when logged out. Favorites, feedback and agreement open without a login check.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == userInfoLayout) {
                if(AccountManager.getInstance().isUserLogin()){
                    UserActionManager.getInstance(getActivity()).getApi().onMyAccountClick(getActivity());
                    SettingActivity.start(getActivity());
                } else {
                    AccountManager.getInstance().doLogin(getActivity());
                }

            } else if(v == favoriteLayout) {
                UserActionManager.getInstance(getActivity()).getApi().onMyCollectionClick(getActivity());
                MyCollectActivity.start(getActivity());

            } else if(v == messageLayout) {
                UserActionManager.getInstance(getActivity()).getApi().onMyMessageClick(getActivity());
                if(AccountManager.getInstance().isUserLogin()){
                    MyMsgActivity.start(getActivity());
                } else {
                    ConfirmDialog.show(getActivity(), getString(R.string.user_msg_login_title), "", new OnDialogActionListener() {
                        @Override
                        public void onAction(AlertDialog dialog) {
                            AccountManager.getInstance().doLogin(getActivity());
                        }
                    });
                }

            } else if(v == shareLayout) {
                // The popup is shown only when it exists, is not already showing and the activity
                // is still alive, and it is anchored to the bottom of the window's decor view.
                if(shareDialog != null && !shareDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()){
                    shareDialog.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }

            } else if(v == cacheClearLayout) {
                ConfirmDialog.show(getActivity(), getString(R.string.clear_cache_title), getString(R.string.clear_cache_msg),
                        "确定", "取消", new OnDialogActionListener() {
                            @Override
                            public void onAction(AlertDialog dialog) {
                                // After confirmation, the memory and disk caches of both image
                                // libraries are cleared on a new thread, and the label is reset to
                                // zero on the main thread; on failure the trace is printed and the
                                // old size stays shown.
                                Observable.create(new Observable.OnSubscribe<Object>() {
                                    @Override
                                    public void call(Subscriber<? super Object> subscriber) {
                                        ImageLoader.getInstance().clearMemoryCache();
                                        ImageLoader.getInstance().clearDiskCache();
                                        Fresco.getImagePipeline().clearCaches();
                                        subscriber.onNext(null);
                                        subscriber.onCompleted();
                                    }
                                }).subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<Object>() {
                                            @Override
                                            public void call(Object o) {
                                                cacheSizeView.setText("0.00 M");
                                                showClearSuccess();
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                        });

                            }
                        });
            } else if(v == feedbackLayout) {
                FeedbackActivity.start(getActivity());

            } else if(v == upgradeLayout) {
                // Each tap installs a new UpgradePresenter on the shared checker before starting a
                // check.
                UpgradeChecker.getInstance().setListener(new UpgradePresenter(getBaseActivity(), false, true)).checkUpdate();

            } else if(v == userAgreementView) {
                UserProtocalWebActivity.start(getContext(), getString(R.string.url_user_agreement), getString(R.string.user_agreement));
            }
        }
    };

    /**
     * Keeps the header in step with login, logout and profile updates while this fragment exists.
     */
    private AccountManager.AccountManagerListener accountListener = new AccountManager.AccountManagerListener() {
        @Override
        public void onLogout() {
            showDefaultUser();
        }

        @Override
        public void onLogin(UserInfo userInfo) {
            updateUserInfo(userInfo);
        }

        @Override
        public void onUpdate(UserInfo userInfo) {
            updateUserInfo(userInfo);
        }
    };

    /**
     * Only the chosen share method is taken from the incoming model. A fixed app-invite model with
     * title, text, download link, icon bitmap and logo URL is then built, pushed to both the popup
     * and the task, and the task is run.
     */
    private ShareActionListener shareListener = new ShareActionListener() {
        @Override
        public void onShareBtnClicked(ShareSelectModel model, ShareTask shareTask) {
            ShareMethod shareMethod = model.getMethod();

            ShareSelectModel shareSelectModel = new ShareSelectModel();

            if (shareMethod == ShareMethod.SinaWeibo) {
                // Only the SinaWeibo method opens a loading indicator, and platformListener closes
                // it when that platform reports success, failure or cancel.
                showLoading("");
            }
            shareSelectModel.setMethod(shareMethod);
            shareSelectModel.setTitle(getString(R.string.share_friend_title));
            shareSelectModel.setContent(getString(R.string.share_friend_content));
            shareSelectModel.setWeb_url(getString(R.string.app_download_url));
            shareSelectModel.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
            shareSelectModel.setImgUrl(getResources().getString(R.string.logo_url));

            shareDialog.updateModelAttributes(shareSelectModel);
            shareTask.mergeModel(shareSelectModel);
            shareTask.run();
        }

        @Override
        public void onCopyUrlOrGotoUrlClicked(ShareSelectModel model, Runnable runnable) {
        }
    };

    /**
     * Each callback runs the base behaviour first, then closes the loading indicator only for
     * SinaWeibo, the one method that opened it.
     */
    private ShareResultListener platformListener = new ShareResultListener() {
        @Override
        public void onSuccess(PlatformType platformType) {
            super.onSuccess(platformType);
            if (platformType == PlatformType.SinaWeibo) {
                dismissLoading();
            }
        }

        @Override
        public void onFailure(PlatformType platformType) {
            super.onFailure(platformType);
            if (platformType == PlatformType.SinaWeibo) {
                dismissLoading();
            }
        }

        @Override
        public void onCancel(PlatformType platformType) {
            super.onCancel(platformType);
            if (platformType == PlatformType.SinaWeibo) {
                dismissLoading();
            }
        }
    };
}
