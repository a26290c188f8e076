/*
 * A hook that receives a prepared share or link action and decides whether to run it.
 */
package com.renrario.watching.sharesdk;

import com.renrario.watching.share.entity.ShareSelectModel;

public interface ShareActionListener {
    void onShareBtnClicked(ShareSelectModel shareModel, ShareTask runnable);

    void onCopyUrlOrGotoUrlClicked(ShareSelectModel shareModel, Runnable runnable);
}
