// Stand-in for the WeChat SDK: a request to the WeChat client.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
