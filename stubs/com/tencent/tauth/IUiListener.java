// Stand-in for the QQ (Tencent open platform) SDK: result of a login, share or request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
