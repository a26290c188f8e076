/*
 * Serves as the zip step of ConfigSyncService. Each call forwards the channel reply and the zaiso
 * reply, together with the request built before both calls, to syncConfig on the held service, and
 * returns its Boolean.
 */
package com.renrario.watching.app.config;

import com.renrario.watching.api.BaseResponse;
import com.renrario.watching.api.SysApiService;
import com.renrario.watching.page.home.model.Channel;

import java.util.List;

import rx.functions.Func2;

final class ResourceSyncCombiner implements Func2<BaseResponse<List<Channel>>, BaseResponse<SysApiService.ZaisoResult>, Boolean> {
	private final ConfigSyncService    service;
	/**
	 * The same object whose version went into the update check, so the comparison uses what was
	 * sent.
	 */
	private final ConfigSyncService.ResourceRequest request;
	private ResourceSyncCombiner(ConfigSyncService service, ConfigSyncService.ResourceRequest request) {
		this.service = service;
		this.request = request;
	}

	public static Func2<BaseResponse<List<Channel>>, BaseResponse<SysApiService.ZaisoResult>, Boolean> create(ConfigSyncService service, ConfigSyncService.ResourceRequest request) {
		return new ResourceSyncCombiner(service, request);
	}

	@Override
	public final Boolean call(BaseResponse<List<Channel>> newsResult, BaseResponse<SysApiService.ZaisoResult> zaisoResult) {
		return service.syncConfig(request, newsResult, zaisoResult);
	}
}
