// Stand-in for the QQ (Tencent open platform) SDK: a failure reported to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
