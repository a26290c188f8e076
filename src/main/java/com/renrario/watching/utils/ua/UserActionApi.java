/*
 * Contract for every analytics event the app records: page resume and pause, generic events by id,
 * and named events for the feed, detail, sharing, comment, account and search screens. Callers
 * reach it through the proxy from UserActionManager. That proxy forwards a call to the tracker
 * only when the method carries UserActionAnnotation with needUpload true. Every method returns
 * void, which matters because the proxy returns null for a skipped call; a primitive return type
 * would make such a call throw.
 */
package com.renrario.watching.utils.ua;

import android.content.Context;

public interface UserActionApi {

    /**
     * Begins page timing; each call should be matched by onPause for the same context.
     */
    @UserActionAnnotation(needUpload = true)
    void onResume(Context context);

    /**
     * Ends the page timing begun by onResume.
     */
    @UserActionAnnotation(needUpload = true)
    void onPause(Context context);

    /**
     * id is the event id itself.
     */
    @UserActionAnnotation(needUpload = true)
    void trackEvent(Context context, String id);

    /**
     * Records the same plain event as trackEvent, with no extra attribute attached.
     */
    @UserActionAnnotation(needUpload = true)
    void trackEventWithId(Context context, String id);

    /**
     * Also identical to trackEvent; the id is not treated as a separate label.
     */
    @UserActionAnnotation(needUpload = true)
    void trackEventWithLabel(Context context, String id);

    /**
     * The channel name passed here, and in the next three methods, is recorded as a channel_name
     * attribute of the event.
     */
    @UserActionAnnotation(needUpload = true)
    void onRefreshRemindInFeed(Context context, String channelName);

    @UserActionAnnotation(needUpload = true)
    void onViewItemDetail(Context context, String channelName);

    @UserActionAnnotation(needUpload = true)
    void onRefreshDragDown(Context context, String channelName);

    @UserActionAnnotation(needUpload = true)
    void onRefreshDragUp(Context context, String channelName);

    /**
     * The tag name is recorded as an attribute; collapse mirrors expand.
     */
    @UserActionAnnotation(needUpload = true)
    void onSocialTagExpand(Context context, String tagName);

    @UserActionAnnotation(needUpload = true)
    void onSocialTagCollapse(Context context, String tagName);

    /**
     * These three click events carry no attributes.
     */
    @UserActionAnnotation(needUpload = true)
    void onSocialTagPortraitClick(Context context);

    @UserActionAnnotation(needUpload = true)
    void onSocialTagCommentClick(Context context);

    @UserActionAnnotation(needUpload = true)
    void onSocialTagMoreClick(Context context);

    /**
     * The duration is sent as the event's numeric value, together with the channel.
     */
    @UserActionAnnotation(needUpload = true)
    void onDetailPageReadingDuration(Context context, String channelName, int duration);

    /**
     * Has the same shape as the reading-duration event, with the exit position as the value.
     */
    @UserActionAnnotation(needUpload = true)
    void onDetailExitPosition(Context context, String channelName, int position);

    /**
     * Sharing from the article body; each of these records the channel as an attribute.
     */
    @UserActionAnnotation(needUpload = true)
    void onShareWeibo(Context context, String channelName);

    @UserActionAnnotation(needUpload = true)
    void onShareWechat(Context context, String channelName);

    @UserActionAnnotation(needUpload = true)
    void onShareWechatMoments(Context context, String channelName);

    @UserActionAnnotation(needUpload = true)
    void onNewsReferRecoLink(Context context, String channelName);

    /**
     * The value is recorded under user_id.
     */
    @UserActionAnnotation(needUpload = true)
    void onCommentLike(Context context, String userId);

    /**
     * From here down, every event carries no attributes, only its fixed event id.
     */
    @UserActionAnnotation(needUpload = true)
    void onCommentQueryMore(Context context);

    @UserActionAnnotation(needUpload = true)
    void onBottomBarComment(Context context);

    @UserActionAnnotation(needUpload = true)
    void onBottomBarSendComment(Context context);

    @UserActionAnnotation(needUpload = true)
    void onBottomBarSyncWeibo(Context context);

    @UserActionAnnotation(needUpload = true)
    void onBottomBarCollect(Context context);

    @UserActionAnnotation(needUpload = true)
    void onBottomBarShare(Context context);

    /**
     * Share-panel events, distinct from the body-share events above, which do carry a channel.
     */
    @UserActionAnnotation(needUpload = true)
    void onPanelShareWechat(Context context);

    @UserActionAnnotation(needUpload = true)
    void onPanelShareWechatMoments(Context context);

    @UserActionAnnotation(needUpload = true)
    void onPanelShareWeibo(Context context);

    @UserActionAnnotation(needUpload = true)
    void onPanelShareQq(Context context);

    @UserActionAnnotation(needUpload = true)
    void onPanelShareQzone(Context context);

    @UserActionAnnotation(needUpload = true)
    void onPanelShareCopy(Context context);

    @UserActionAnnotation(needUpload = true)
    void onPanelShareCollect(Context context);

    @UserActionAnnotation(needUpload = true)
    void onZaikanCategoryClick(Context context);

    @UserActionAnnotation(needUpload = true)
    void onPicReferRecoLink(Context context);

    @UserActionAnnotation(needUpload = true)
    void onMyAccountClick(Context context);

    @UserActionAnnotation(needUpload = true)
    void onMyCollectionClick(Context context);

    @UserActionAnnotation(needUpload = true)
    void onMyMessageClick(Context context);

    @UserActionAnnotation(needUpload = true)
    void onCollectionItemClick(Context context);

    @UserActionAnnotation(needUpload = true)
    void onCollectionItemDelete(Context context);

    @UserActionAnnotation(needUpload = true)
    void onLogout(Context context);

    @UserActionAnnotation(needUpload = true)
    void onZaisouFeedRefreshDragUp(Context context);

    @UserActionAnnotation(needUpload = true)
    void onZaisouRecoPortraitClick(Context context);

    @UserActionAnnotation(needUpload = true)
    void onZaisouInputSearchInterest(Context context);

    @UserActionAnnotation(needUpload = true)
    void onZaisouInputSearchArticle(Context context);

    @UserActionAnnotation(needUpload = true)
    void onZaisouFeedCardClick(Context context);
}
