package com.renrario.watching.page.home.fragment;

import com.renrario.watching.share.entity.ShareSelectModel;
import com.renrario.watching.sharesdk.ShareTask;

import rx.functions.Action1;

/**
 * Rx callback that runs VideoFragment.shareBySchema with the schema, model and share helper fixed
 * when it is created; the emitted item is not used.
 */
final
class ShareSelectAction implements Action1 {
    private final VideoFragment fragment;
    private final VideoFragment.ShareSchema schema;
    private final ShareSelectModel model;
    private final ShareTask shareHelper;

    private ShareSelectAction(VideoFragment fragment,
            VideoFragment.ShareSchema schema,
            ShareSelectModel model,
            ShareTask shareHelper) {
        this.fragment = fragment;
        this.schema = schema;
        this.model = model;
        this.shareHelper = shareHelper;
    }

    public static Action1 create(VideoFragment fragment,
            VideoFragment.ShareSchema schema,
            ShareSelectModel model,
            ShareTask shareHelper) {
        return new ShareSelectAction(fragment, schema, model, shareHelper);
    }

    @Override
    public final void call(Object item) {
        fragment.shareBySchema(schema, model, shareHelper);
    }
}
