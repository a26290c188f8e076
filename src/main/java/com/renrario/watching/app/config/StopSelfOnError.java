/*
 * Stops the service when either sync request fails, so a failed sync does not leave it running;
 * the error itself is dropped.
 */
package com.renrario.watching.app.config;

import rx.functions.Action1;

final class StopSelfOnError implements Action1<Throwable> {
	private final ConfigSyncService service;
	private StopSelfOnError(ConfigSyncService service) {
		this.service = service;

	}

	public static Action1<Throwable> create(ConfigSyncService service){
		return new StopSelfOnError(service);
	}

	@Override
	public final void call(Throwable e) {
		this.service.stopSelf();
	}
}
