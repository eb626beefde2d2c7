/*
 * Describes an application by a name and an integer code.
 */
package com.yy.platform.baseservice.env;

public interface AppInfo {

	public String getName();

	public int getCode();
}
