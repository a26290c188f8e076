/*
 * Success path of UpgradeChecker.checkUpdate, run on the main thread: hides progress, records the
 * reply's data as the checker's last result and reports it.
 */
package com.renrario.watching.app.upgrade;

import com.renrario.watching.api.BaseResponse;
import com.renrario.watching.api.SysApiService;

import rx.functions.Action1;

final class CheckSuccessAction implements Action1<BaseResponse<SysApiService.UpdateResult>> {
	private final UpgradeChecker checker;
	private CheckSuccessAction(UpgradeChecker checker) {
		this.checker = checker;
	}

	public static Action1<BaseResponse<SysApiService.UpdateResult>> create(UpgradeChecker checker){
		return new CheckSuccessAction(checker);
	}

	@Override
	public final void call(BaseResponse<SysApiService.UpdateResult> result) {
		// 隐藏加载进度
		checker.hideProgress();
		// 检测返回数据
		checker.lastResult = result.data;
		// lastResult is overwritten even with null, but a null result only hides progress and is
		// not reported.
		if (checker.lastResult != null && checker.listener != null) {
			checker.listener.onUpdateResult(checker.lastResult);
		}
	}
}
