/*
 * Maps each UserActionApi method onto a recorder call with a fixed event id. Resume and pause use
 * page tracking, and the generic trackEvent methods pass the caller's id straight through. Each
 * named method either records a bare event or builds a fresh one-entry attribute map keyed by
 * channel_name, tag_name or user_id. The two detail-page methods also pass an integer value.
 */
package com.renrario.watching.utils.ua;

import android.content.Context;

import java.util.HashMap;

final class UserActionTracker extends UserActionRecorder implements UserActionApi {

    /**
     * Starts page timing for this context; onPause ends it.
     */
    @Override
    public final void onResume(Context context) {
        super.startPageTracking(context);
    }

    /**
     * Ends the page timing that onResume started for the same context.
     */
    @Override
    public final void onPause(Context context) {
        super.endPageTracking(context);
    }

    /**
     * The caller's id is passed through unchanged as the event id.
     */
    @Override
    public final void trackEvent(Context context, String id) {
        super.recordEvent(context, id);
    }

    /**
     * Makes the same call as trackEvent: the id becomes the event id unchanged.
     */
    @Override
    public final void trackEventWithId(Context context, String id) {
        super.recordEvent(context, id);
    }

    /**
     * Also records only the id; nothing is stored as a separate label.
     */
    @Override
    public final void trackEventWithLabel(Context context, String id) {
        super.recordEvent(context, id);
    }

    /**
     * A new map is built per call, so entries never leak between events; for example, channel
     * "tech" yields {channel_name=tech} under stat_refresh_remind_in_feed.
     */
    @Override
    public final void onRefreshRemindInFeed(Context context, String channelName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel_name", channelName);
        super.recordEventWithMap(context, "stat_refresh_remind_in_feed", map);
    }

    /**
     * Counts detail views per channel under the channel_name attribute.
     */
    @Override
    public final void onViewItemDetail(Context context, String channelName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel_name", channelName);
        super.recordEventWithMap(context, "stat_view_item_detail", map);
    }

    /**
     * Drag-down and drag-up refreshes use separate event ids with the same channel attribute.
     */
    @Override
    public final void onRefreshDragDown(Context context, String channelName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel_name", channelName);
        super.recordEventWithMap(context, "stat_refresh_drag_down", map);
    }

    @Override
    public final void onRefreshDragUp(Context context, String channelName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel_name", channelName);
        super.recordEventWithMap(context, "stat_refresh_drag_up", map);
    }

    @Override
    public final void onSocialTagExpand(Context context, String tagName) {
        HashMap<String, String> map = new HashMap<>();
        // The value goes under tag_name, not channel_name.
        map.put("tag_name", tagName);
        super.recordEventWithMap(context, "stat_btn_socialtag_expand", map);
    }

    /**
     * Uses the same tag_name key as expand, so both can be compared per tag.
     */
    @Override
    public final void onSocialTagCollapse(Context context, String tagName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tag_name", tagName);
        super.recordEventWithMap(context, "stat_btn_socialtag_collapse", map);
    }

    /**
     * The three social-tag clicks carry no attributes, only fixed ids.
     */
    @Override
    public final void onSocialTagPortraitClick(Context context) {
        super.recordEvent(context, "stat_socialtag_portrait_click");
    }

    @Override
    public final void onSocialTagCommentClick(Context context) {
        super.recordEvent(context, "stat_socialtag_comment_click");
    }

    @Override
    public final void onSocialTagMoreClick(Context context) {
        super.recordEvent(context, "stat_socialtag_more_click");
    }

    /**
     * The duration is sent as the event value, not as a map entry; for example, 45 in channel news
     * records value 45 with {channel_name=news}.
     */
    @Override
    public final void onDetailPageReadingDuration(Context context, String channelName, int duration) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel_name", channelName);
        super.recordEventWithMapAndValue(context, "stat_detail_page_reading_duration", map, duration);
    }

    /**
     * The exit position fills the same value slot as the reading duration.
     */
    @Override
    public final void onDetailExitPosition(Context context, String channelName, int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel_name", channelName);
        super.recordEventWithMapAndValue(context, "stat_detail_page_exit_position", map, position);
    }

    /**
     * Body-share events keep the channel, while the panel-share events below carry none.
     */
    @Override
    public final void onShareWeibo(Context context, String channelName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel_name", channelName);
        super.recordEventWithMap(context, "stat_body_share_weibo", map);
    }

    /**
     * Wechat and moments shares use separate ids, so the two targets are counted apart.
     */
    @Override
    public final void onShareWechat(Context context, String channelName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel_name", channelName);
        super.recordEventWithMap(context, "stat_body_share_wechat", map);
    }

    @Override
    public final void onShareWechatMoments(Context context, String channelName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel_name", channelName);
        super.recordEventWithMap(context, "stat_body_share_wechat_moments", map);
    }

    @Override
    public final void onNewsReferRecoLink(Context context, String channelName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel_name", channelName);
        super.recordEventWithMap(context, "stat_news_refer_reco_link", map);
    }

    /**
     * The only map keyed by user_id rather than by channel or tag name.
     */
    @Override
    public final void onCommentLike(Context context, String userId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        super.recordEventWithMap(context, "stat_comment_btn_like", map);
    }

    /**
     * From here on, each method records a bare event with a fixed id and no attributes.
     */
    @Override
    public final void onCommentQueryMore(Context context) {
        super.recordEvent(context, "stat_comment_query_more");
    }

    @Override
    public final void onBottomBarComment(Context context) {
        super.recordEvent(context, "stat_bottom_bar_comment");
    }

    /**
     * Tracked under its own id, apart from stat_bottom_bar_comment.
     */
    @Override
    public final void onBottomBarSendComment(Context context) {
        super.recordEvent(context, "stat_bottom_bar_send_comment");
    }

    @Override
    public final void onBottomBarSyncWeibo(Context context) {
        super.recordEvent(context, "stat_bottom_bar_sync_weibo");
    }

    @Override
    public final void onBottomBarCollect(Context context) {
        super.recordEvent(context, "stat_bottom_bar_collect");
    }

    @Override
    public final void onBottomBarShare(Context context) {
        super.recordEvent(context, "stat_bottom_bar_share");
    }

    /**
     * Panel shares use ids distinct from the stat_body_share events, so the two paths are counted
     * apart.
     */
    @Override
    public final void onPanelShareWechat(Context context) {
        super.recordEvent(context, "stat_panel_share_wechat");
    }

    @Override
    public final void onPanelShareWechatMoments(Context context) {
        super.recordEvent(context, "stat_panel_share_wechat_moments");
    }

    @Override
    public final void onPanelShareWeibo(Context context) {
        super.recordEvent(context, "stat_panel_share_weibo");
    }

    @Override
    public final void onPanelShareQq(Context context) {
        super.recordEvent(context, "stat_panel_share_qq");
    }

    @Override
    public final void onPanelShareQzone(Context context) {
        super.recordEvent(context, "stat_panel_share_qzone");
    }

    @Override
    public final void onPanelShareCopy(Context context) {
        super.recordEvent(context, "stat_panel_share_copy");
    }

    @Override
    public final void onPanelShareCollect(Context context) {
        super.recordEvent(context, "stat_panel_share_collect");
    }

    /**
     * The event id orders its words differently from the method name; search for
     * stat_click_zaikan_category, not the method-name form.
     */
    @Override
    public final void onZaikanCategoryClick(Context context) {
        super.recordEvent(context, "stat_click_zaikan_category");
    }

    @Override
    public final void onPicReferRecoLink(Context context) {
        super.recordEvent(context, "stat_pic_refer_reco_link");
    }

    @Override
    public final void onMyAccountClick(Context context) {
        super.recordEvent(context, "stat_my_account_click");
    }

    @Override
    public final void onMyCollectionClick(Context context) {
        super.recordEvent(context, "stat_my_collection_click");
    }

    @Override
    public final void onMyMessageClick(Context context) {
        super.recordEvent(context, "stat_my_message_click");
    }

    @Override
    public final void onCollectionItemClick(Context context) {
        super.recordEvent(context, "stat_collection_item_click");
    }

    /**
     * Clicks and deletions of collection items use separate ids.
     */
    @Override
    public final void onCollectionItemDelete(Context context) {
        super.recordEvent(context, "stat_collection_item_delete");
    }

    /**
     * Logout records a bare event, with no user id attached.
     */
    @Override
    public final void onLogout(Context context) {
        super.recordEvent(context, "stat_logout");
    }

    /**
     * The zaisou events share the stat_zaisou_ prefix.
     */
    @Override
    public final void onZaisouFeedRefreshDragUp(Context context) {
        super.recordEvent(context, "stat_zaisou_feed_refresh_drag_up");
    }

    @Override
    public final void onZaisouRecoPortraitClick(Context context) {
        super.recordEvent(context, "stat_zaisou_reco_portrait_click");
    }

    @Override
    public final void onZaisouInputSearchInterest(Context context) {
        super.recordEvent(context, "stat_zaisou_input_search_interest");
    }

    @Override
    public final void onZaisouInputSearchArticle(Context context) {
        super.recordEvent(context, "stat_zaisou_input_search_article");
    }

    @Override
    public final void onZaisouFeedCardClick(Context context) {
        super.recordEvent(context, "stat_zaisou_feed_card_click");
    }
}
