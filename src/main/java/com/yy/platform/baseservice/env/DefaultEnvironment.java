/*
 * A minimal Environment built from an Android Context. getEndpoint returns a NullEndpoint and
 * getAppInfo returns null.
 */
package com.yy.platform.baseservice.env;

import android.content.Context;

public class DefaultEnvironment implements Environment {

	public static String basePath = "/yyservicesdk/";

	private static Context context;

	public DefaultEnvironment(Context context) {
		this.context = context;
	}

	@Override
	public Endpoint getEndpoint() {
		return new NullEndpoint();
	}

	@Override
	public AppInfo getAppInfo() {
		return null;
	}

	/**
	 * Both getters return null, so callers must handle a null listener and a null id.
	 */
	public static class NullEndpoint implements Endpoint {

		@Override
		public Listener getListener() {
			return null;
		}

		@Override
		public String getId() {
			return null;
		}
	}
}
