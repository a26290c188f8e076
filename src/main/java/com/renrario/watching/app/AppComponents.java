/*
 * Holds app-wide singletons, each created on first access and then reused: a push manager, the app
 * config, the API service factory and an Otto event bus. The factory is built from the config's
 * host URL. init must run first, because the push manager and the config are built from the stored
 * context. init also creates the push manager right away.
 */
package com.renrario.watching.app;

import android.content.Context;

import com.renrario.watching.account.AccountManager;
import com.renrario.watching.http.RestClientFactory;
import com.renrario.watching.http.ServiceFactory;
import com.renrario.watching.push.PushMessageManager;
import com.squareup.otto.Bus;

public final class AppComponents {

	private static AppComponents instance = new AppComponents();
	private        Context       context;

	//region *****************手动部署的单例*****************
	private PushMessageManager pushManager;
	private AppConfig          appConfig;
	private ServiceFactory     apiClient;
	private Bus                bus;
	//endregion *****************手动部署的单例*****************

	public static AppComponents getInstance() {
		return instance;
	}

	public final void init(Context context) {
		this.context = context;

		getPushManager ();
	}

	public final PushMessageManager getPushManager() {
		if (pushManager == null) {
			pushManager = new PushMessageManager (context, AccountManager.getInstance ());
		}
		return pushManager;
	}

	public final AppConfig getAppConfig() {
		if (appConfig == null) {
			appConfig = new AppConfig (context);
		}
		return appConfig;
	}

	public final ServiceFactory getApiClient() {
		if (apiClient == null) {
			// The host URL is read only once, here, so a later change to the configured host does
			// not reach this client.
			apiClient = RestClientFactory.create (getInstance ().getAppConfig ().getApiHostUrl ());
		}
		return apiClient;
	}

	public final Bus getBus() {
		if (bus == null) {
			bus = new Bus ();
		}
		return bus;
	}

}
