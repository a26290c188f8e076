/*
 * Stops the service once syncConfig has returned, ignoring the Boolean it produced.
 */
package com.renrario.watching.app.config;

import rx.functions.Action1;

final class StopSelfOnNext implements Action1<Boolean> {
	private final ConfigSyncService service;
	private StopSelfOnNext(ConfigSyncService service) {
		this.service = service;
	}

	public static Action1<Boolean> create(ConfigSyncService service){
		return new StopSelfOnNext(service);
	}

	@Override
	public final void call(Boolean result) {
		this.service.stopSelf();
	}
}
