/*
 * Gives callers the current Endpoint and AppInfo.
 */
package com.yy.platform.baseservice.env;

public interface Environment {

	public Endpoint getEndpoint();

	public AppInfo getAppInfo();

}
