/*
 * Builds the share-target popup for each kind of screen. Every page factory fills a fresh list of
 * ShareSelectModel entries, each with a ShareMethod, a label and a selector drawable. It passes
 * that list, with the caller's ShareService and ShareActionListener, to the four-argument
 * getOneKeyShare, which creates the ShareSelectPopup and falls back to this manager when no
 * service is given. Every factory starts with Sina Weibo, WeChat friend, WeChat Moments, QQ and
 * QZone in that order. The factories differ only in labels and in copy, favorite or open-browser
 * entries appended after those five.
 */
package com.renrario.watching.sharesdk;

import android.app.Activity;

import com.renrario.watching.R;
import com.renrario.watching.share.ShareManager;
import com.renrario.watching.share.ShareMethod;
import com.renrario.watching.share.callback.ShareService;
import com.renrario.watching.share.entity.ShareSelectModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装分享
 *
 */
public class WatchingShareManager extends ShareManager {
	static {
		// Runs on first use of this class, for example the first getInstance call, so the
		// inherited shared instance holds this subclass before the cast below reads it.
		instance = new WatchingShareManager();
	}
	
	/**
	 * Returns the shared manager typed as this subclass, so callers can reach the page factories
	 * without casting at each call site.
	 */
	public static WatchingShareManager getInstance(){
		// The cast depends on the inherited instance holding a WatchingShareManager, which is what
		// the static block assigns.
		return (WatchingShareManager) instance;
	}
	
	public ShareSelectPopup getOneKeyShare(final Activity activity, List<ShareSelectModel> models, final ShareActionListener callback){
		// Passes a null service, so the popup ends up using this manager as its ShareService.
		return getOneKeyShare(activity, models, null, callback);
	}
	

	public ShareSelectPopup getOneKeyShare(final Activity activity, List<ShareSelectModel> models, ShareService shareService, final ShareActionListener callback){
		// Any non-null service wins and the manager is only the fallback. Neither the activity nor
		// the models list is checked here, so an empty list still produces a popup.
		return new ShareSelectPopup(activity, models, shareService != null ? shareService : this, callback);
	}
	
	/**
	 * 详情页分享
	 */
	public ShareSelectPopup getDetailPageWithoutFontOneKeyShare(final Activity activity, ShareService shareService, final ShareActionListener callback){
		// A new list and new model objects are built on every call; nothing is reused between
		// popups.
		List<ShareSelectModel> model = new ArrayList<ShareSelectModel>();
		// The first three labels come from the activity's string resources, so they follow its
		// resource configuration; the QQ and QZone labels below are fixed literals.
		ShareSelectModel sina = new ShareSelectModel(ShareMethod.SinaWeibo, activity.getResources().getString(R.string.share_sina), null, null, R.drawable.share_weibo_selector);
		ShareSelectModel wechat = new ShareSelectModel(ShareMethod.Wechat,  activity.getResources().getString(R.string.share_wx_friend), null, null, R.drawable.share_weixin_selector);
		ShareSelectModel wechatMoment = new ShareSelectModel(ShareMethod.WechatMoment,  activity.getResources().getString(R.string.share_wx_circle), null, null, R.drawable.share_pengyouquan_selector);
		// QQ and QZone get the same plain literal labels that the web-browser page uses.
		ShareSelectModel qq = new ShareSelectModel(ShareMethod.QQ, "QQ", null, null, R.drawable.share_qq_selector);
		ShareSelectModel qzone = new ShareSelectModel(ShareMethod.QZone, "Qzone", null, null, R.drawable.share_kongjian_selector);
		// The add order sets the order of the list handed to the popup: Weibo, WeChat friend,
		// Moments, QQ, then QZone.
		model.add(sina);
		model.add(wechat);
		model.add(wechatMoment);
		model.add(qq);
		model.add(qzone);
		// A null shareService is allowed here and resolves to this manager inside getOneKeyShare.
		return getOneKeyShare(activity, model, shareService, callback);
	}

	/**
     * 搜索页分享
     *
     * @param activity 上下文
     * @param callback 分享回调
     * @return 分享分类弹窗
     */
    public ShareSelectPopup getZaisouOneKeyShare(final Activity activity, ShareService shareService, final ShareActionListener callback) {
        // Same five methods and drawables as the detail page, but every label is a hard-coded
        // Chinese literal rather than a resource string.
        List<ShareSelectModel> model = new ArrayList<ShareSelectModel>();
        ShareSelectModel sina = new ShareSelectModel(ShareMethod.SinaWeibo, "新浪微博", null, null, R.drawable.share_weibo_selector);
        ShareSelectModel wechat = new ShareSelectModel(ShareMethod.Wechat, "微信好友", null, null, R.drawable.share_weixin_selector);
        ShareSelectModel wechatMoment = new ShareSelectModel(ShareMethod.WechatMoment, "微信朋友圈", null, null, R.drawable.share_pengyouquan_selector);
        ShareSelectModel qq = new ShareSelectModel(ShareMethod.QQ, "QQ", null, null, R.drawable.share_qq_selector);
        ShareSelectModel qzone = new ShareSelectModel(ShareMethod.QZone, "Qzone", null, null, R.drawable.share_kongjian_selector);
        model.add(sina);
        model.add(wechat);
        model.add(wechatMoment);
        model.add(qq);
        model.add(qzone);
        return getOneKeyShare(activity, model, shareService, callback);
    }
	
	 /**
     * 媒体页分享
     *
     * @param activity 上下文
     * @param callback 分享回调
     * @return 分享分类弹窗
     */
    public ShareSelectPopup getMediaPageOneKeyShare(final Activity activity, ShareService shareService, final ShareActionListener callback) {
        // Seven entries: the five share targets, then copy-link and favorite.
        List<ShareSelectModel> model = new ArrayList<ShareSelectModel>();
        ShareSelectModel sina = new ShareSelectModel(ShareMethod.SinaWeibo, "新浪微博", null, null, R.drawable.share_weibo_selector);
        ShareSelectModel wechat = new ShareSelectModel(ShareMethod.Wechat, "微信好友", null, null, R.drawable.share_weixin_selector);
        ShareSelectModel wechatMoment = new ShareSelectModel(ShareMethod.WechatMoment, "微信朋友圈", null, null, R.drawable.share_pengyouquan_selector);
        ShareSelectModel qq = new ShareSelectModel(ShareMethod.QQ, "手机QQ", null, null, R.drawable.share_qq_selector);
        ShareSelectModel qzone = new ShareSelectModel(ShareMethod.QZone, "QQ空间", null, null, R.drawable.share_kongjian_selector);
        // The copy-link label and icon match those used on the news and web pages.
        ShareSelectModel copy = new ShareSelectModel(ShareMethod.COPY_URL, activity.getResources().getString(R.string.function_do_copy), null, null, R.drawable.share_copy_selector);
        // The favorite entry always starts with the not-collected drawable; nothing here reflects
        // whether the item is already collected.
        ShareSelectModel favorite = new ShareSelectModel(ShareMethod.FAVORITE, activity.getResources().getString(R.string.news_detail_setting_collect), null, null, R.drawable.share_not_collect_selector);
        model.add(sina);
        model.add(wechat);
        model.add(wechatMoment);
        model.add(qq);
        model.add(qzone);
        model.add(copy);
        model.add(favorite);
        return getOneKeyShare(activity, model, shareService, callback);
    }
    
    /**
     * 媒体页 不带收藏
     *
     * @param activity 上下文
     * @param callback 分享回调
     * @return 分享分类弹窗
     */
    public ShareSelectPopup getMediaPageWithoutCollectOneKeyShare(final Activity activity, ShareService shareService, final ShareActionListener callback) {
        // Identical to the media-page list except that favorite is left out, giving six entries
        // that end with copy-link.
        List<ShareSelectModel> model = new ArrayList<ShareSelectModel>();
        ShareSelectModel sina = new ShareSelectModel(ShareMethod.SinaWeibo, "新浪微博", null, null, R.drawable.share_weibo_selector);
        ShareSelectModel wechat = new ShareSelectModel(ShareMethod.Wechat, "微信好友", null, null, R.drawable.share_weixin_selector);
        ShareSelectModel wechatMoment = new ShareSelectModel(ShareMethod.WechatMoment, "微信朋友圈", null, null, R.drawable.share_pengyouquan_selector);
        ShareSelectModel qq = new ShareSelectModel(ShareMethod.QQ, "手机QQ", null, null, R.drawable.share_qq_selector);
        ShareSelectModel qzone = new ShareSelectModel(ShareMethod.QZone, "QQ空间", null, null, R.drawable.share_kongjian_selector);
        ShareSelectModel copy = new ShareSelectModel(ShareMethod.COPY_URL, activity.getResources().getString(R.string.function_do_copy), null, null, R.drawable.share_copy_selector);
        model.add(sina);
        model.add(wechat);
        model.add(wechatMoment);
        model.add(qq);
        model.add(qzone);
        model.add(copy);
        return getOneKeyShare(activity, model, shareService, callback);
    }
    
    /**
     * 新闻页分享
     *
     * @param activity 上下文
     * @param callback 分享回调
     * @return 分享分类弹窗
     */
    public ShareSelectPopup getNewsPageOneKeyShareWithCopyOption(final Activity activity, ShareService shareService, final ShareActionListener callback, boolean isShowCopyOption) {
        // Uses the same literal labels as the media page.
        List<ShareSelectModel> model = new ArrayList<ShareSelectModel>();
        ShareSelectModel sina = new ShareSelectModel(ShareMethod.SinaWeibo, "新浪微博", null, null, R.drawable.share_weibo_selector);
        ShareSelectModel wechat = new ShareSelectModel(ShareMethod.Wechat, "微信好友", null, null, R.drawable.share_weixin_selector);
        ShareSelectModel wechatMoment = new ShareSelectModel(ShareMethod.WechatMoment, "微信朋友圈", null, null, R.drawable.share_pengyouquan_selector);
        ShareSelectModel qq = new ShareSelectModel(ShareMethod.QQ, "手机QQ", null, null, R.drawable.share_qq_selector);
        ShareSelectModel qzone = new ShareSelectModel(ShareMethod.QZone, "QQ空间", null, null, R.drawable.share_kongjian_selector);
        // Built even when it will not be added, so getResources is still called in both cases.
        ShareSelectModel copy = new ShareSelectModel(ShareMethod.COPY_URL, activity.getResources().getString(R.string.function_do_copy), null, null, R.drawable.share_copy_selector);
        model.add(sina);
        model.add(wechat);
        model.add(wechatMoment);
        model.add(qq);
        model.add(qzone);
        // With true, the list matches getNewsPageOneKeyShare with six entries; with false, it
        // stops at QZone with five.
        if(isShowCopyOption)
        	model.add(copy);
        return getOneKeyShare(activity, model, shareService, callback);
    }
    
	/**
	 * 新闻页分享
	 */
	public ShareSelectPopup getNewsPageOneKeyShare(final Activity activity, ShareService shareService, final ShareActionListener callback){
		// Always appends copy-link, so the result equals getNewsPageOneKeyShareWithCopyOption
		// called with the flag set to true.
		List<ShareSelectModel> model = new ArrayList<ShareSelectModel>();
		ShareSelectModel sina = new ShareSelectModel(ShareMethod.SinaWeibo, "新浪微博", null, null, R.drawable.share_weibo_selector);
		ShareSelectModel wechat = new ShareSelectModel(ShareMethod.Wechat, "微信好友", null, null, R.drawable.share_weixin_selector);
		ShareSelectModel wechatMoment = new ShareSelectModel(ShareMethod.WechatMoment, "微信朋友圈", null, null, R.drawable.share_pengyouquan_selector);
		ShareSelectModel qq = new ShareSelectModel(ShareMethod.QQ, "手机QQ", null, null, R.drawable.share_qq_selector);
		ShareSelectModel qzone = new ShareSelectModel(ShareMethod.QZone, "QQ空间", null, null, R.drawable.share_kongjian_selector);
		ShareSelectModel copy = new ShareSelectModel(ShareMethod.COPY_URL, activity.getResources().getString(R.string.function_do_copy), null, null, R.drawable.share_copy_selector);
		model.add(sina);
		model.add(wechat);
		model.add(wechatMoment);
		model.add(qq);
		model.add(qzone);
        model.add(copy);
		return getOneKeyShare(activity, model, shareService, callback);
	}
	
	/**
	 * 网页分享
	 */
	public ShareSelectPopup getWebBrowserPageOneKeyShare(final Activity activity, ShareService shareService, final ShareActionListener callback){
		// Web pages get seven entries: the five share targets labeled as on the detail page, then
		// open-in-browser and copy-link, in that order.
		List<ShareSelectModel> model = new ArrayList<ShareSelectModel>();
		ShareSelectModel sina = new ShareSelectModel(ShareMethod.SinaWeibo, activity.getResources().getString(R.string.share_sina), null, null, R.drawable.share_weibo_selector);
		ShareSelectModel wechat = new ShareSelectModel(ShareMethod.Wechat,  activity.getResources().getString(R.string.share_wx_friend), null, null, R.drawable.share_weixin_selector);
		ShareSelectModel wechatMoment = new ShareSelectModel(ShareMethod.WechatMoment,  activity.getResources().getString(R.string.share_wx_circle), null, null, R.drawable.share_pengyouquan_selector);
		ShareSelectModel qq = new ShareSelectModel(ShareMethod.QQ, "QQ", null, null, R.drawable.share_qq_selector);
		ShareSelectModel qzone = new ShareSelectModel(ShareMethod.QZone, "Qzone", null, null, R.drawable.share_kongjian_selector);
		// Open-browser uses a func_ drawable rather than a share_ selector, unlike every other
		// entry in this class.
		ShareSelectModel openBrowser = new ShareSelectModel(ShareMethod.OPEN_URL, activity.getResources().getString(R.string.function_open_browser), null, null, R.drawable.func_open_browser);
		ShareSelectModel copy = new ShareSelectModel(ShareMethod.COPY_URL, activity.getResources().getString(R.string.function_do_copy), null, null, R.drawable.share_copy_selector);
		model.add(sina);
		model.add(wechat);
		model.add(wechatMoment);
		model.add(qq);
		model.add(qzone);
		model.add(openBrowser);
		model.add(copy);
		return getOneKeyShare(activity, model, shareService, callback);
	}
	
	/**
	 * 图片大图页分享
	 */
	public ShareSelectPopup getGalleryPageOneKeyShare(final Activity activity, ShareService shareService, final ShareActionListener callback){
		// The gallery list has the five share targets only; the first three labels are resource
		// strings, while QQ and QZone are literals.
		List<ShareSelectModel> model = new ArrayList<ShareSelectModel>();
		ShareSelectModel sina = new ShareSelectModel(ShareMethod.SinaWeibo, activity.getResources().getString(R.string.share_sina), null, null, R.drawable.share_weibo_selector);
		ShareSelectModel wechat = new ShareSelectModel(ShareMethod.Wechat,  activity.getResources().getString(R.string.share_wx_friend), null, null, R.drawable.share_weixin_selector);
		ShareSelectModel wechatMoment = new ShareSelectModel(ShareMethod.WechatMoment,  activity.getResources().getString(R.string.share_wx_circle), null, null, R.drawable.share_pengyouquan_selector);
		// QZone gets a shorter literal label here than on the news and media pages; the forum page
		// uses the same one.
		ShareSelectModel qq = new ShareSelectModel(ShareMethod.QQ, "手机QQ", null, null, R.drawable.share_qq_selector);
		ShareSelectModel qzone = new ShareSelectModel(ShareMethod.QZone, "Q空间", null, null, R.drawable.share_kongjian_selector);
		model.add(sina);
		model.add(wechat);
		model.add(wechatMoment);
		model.add(qq);
		model.add(qzone);
		return getOneKeyShare(activity, model, shareService, callback);
	}
	
	/**
	 * 论坛 分享
	 */
	public ShareSelectPopup getForumPageOneKeyShare(final Activity activity, ShareService shareService, final ShareActionListener callback){
		// Same five entries and QZone label as the gallery page, but the first three labels are
		// literals instead of resource strings.
		List<ShareSelectModel> model = new ArrayList<ShareSelectModel>();
		ShareSelectModel sina = new ShareSelectModel(ShareMethod.SinaWeibo, "新浪微博", null, null, R.drawable.share_weibo_selector);
		ShareSelectModel wechat = new ShareSelectModel(ShareMethod.Wechat, "微信好友", null, null, R.drawable.share_weixin_selector);
		ShareSelectModel wechatMoment = new ShareSelectModel(ShareMethod.WechatMoment, "微信朋友圈", null, null, R.drawable.share_pengyouquan_selector);
		ShareSelectModel qq = new ShareSelectModel(ShareMethod.QQ, "手机QQ", null, null, R.drawable.share_qq_selector);
		ShareSelectModel qzone = new ShareSelectModel(ShareMethod.QZone, "Q空间", null, null, R.drawable.share_kongjian_selector);
		model.add(sina);
		model.add(wechat);
		model.add(wechatMoment);
		model.add(qq);
		model.add(qzone);
		// Like every factory here, this returns a new popup; nothing in this class shows it.
		return getOneKeyShare(activity, model, shareService, callback);
	}
}
