// Stand-in for the WeChat SDK: login request and answer.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String token;

        @Override
        public int getType() {
            return 1;
        }
    }
}
