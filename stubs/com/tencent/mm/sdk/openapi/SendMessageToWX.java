// Stand-in for the WeChat SDK: share request; scene 0 is a chat, 1 the moments timeline.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;
    }
}
