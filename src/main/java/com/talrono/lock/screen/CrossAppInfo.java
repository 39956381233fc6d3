/*
 * Holds one promoted app parsed by CrossAppLoader; higher priority sorts first.
 */
package com.talrono.lock.screen;

public class CrossAppInfo {
	public String packageName;
	public String marketUrl;
	public String title;
	public String iconUrl;
	public int priority = 0;
}
