/*
 * Defines an endpoint that exposes a result listener and an id; Tag is an empty marker interface.
 */
package com.yy.platform.baseservice.env;

public interface Endpoint {

	public static interface Listener {
		public void onResult(String input);
	}

	public static interface Tag {

	}

	public Listener getListener();

	public String getId();
}
