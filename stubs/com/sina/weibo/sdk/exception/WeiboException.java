// Stand-in for the Sina Weibo SDK: failure of an authorization or API request.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
