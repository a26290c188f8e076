/*
 * Global RxJava error hook that inspects reported errors and then defers to the default handler.
 */
package com.renrario.watching.app;

import com.renrario.watching.utils.exception.BaseException;
import com.renrario.watching.utils.exception.RxJavaException;

import retrofit.RetrofitError;

import rx.plugins.RxJavaErrorHandler;

/**
 * RxJava 全局异常处理
 */

public class RxErrorHandler
		extends RxJavaErrorHandler {

    private static final String TAG = RxErrorHandler.class.getSimpleName ();

	@Override
	public void handleError(Throwable error) {
		// 非网络和业务异常包装为 RxJavaException
		if (!(error instanceof RetrofitError) && !(error instanceof BaseException)) {
			new RxJavaException (error.getMessage (), error);
		}

		super.handleError (error);
	}

	// 通过系统属性注册为 RxJava 的全局错误处理器
	public static void install() {
		// RxJavaPlugins reads this property when it first looks up the error handler and builds
		// the class through its no-arg constructor, so install must run before that lookup.
		System.setProperty ("rxjava.plugin.RxJavaErrorHandler.implementation", RxErrorHandler.class.getName ());
	}
}
