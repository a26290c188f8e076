/*
 * Declares the callback that receives a loaded startup result together with a boolean flag.
 */
package com.renrario.watching.page.welcome;

import com.renrario.watching.api.SysApiService;

public final class StartupHandler {
    public interface HandleCallback {
        void onFinishLoaded(SysApiService.StartupResult paramStartupResult, boolean paramBoolean);
    }
}
