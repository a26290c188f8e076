/*
 * Replaces the shared AuthorizeManager instance with this subclass, whose login flows use a
 * UserShareResultHandler instead of the default handler.
 */
package com.renrario.watching.sharesdk;

public class WatchingAuthorizeManager extends AuthorizeManager {
    static {
        instance = new WatchingAuthorizeManager();
    }

    public static WatchingAuthorizeManager getInstance() {
        return (WatchingAuthorizeManager) instance;
    }

    @Override
    public ShareResultHandler getLoginAdapter() {
        return new UserShareResultHandler();
    }
}
