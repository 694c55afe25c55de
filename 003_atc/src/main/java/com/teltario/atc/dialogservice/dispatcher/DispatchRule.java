/*
 * Immutable holder of three strings, fixed by the constructor and only read back through getters;
 * nothing here checks them for null.
 */
package com.teltario.atc.dialogservice.dispatcher;

/**
 * Which app, in which package, handles an intention.
 */
public class DispatchRule {
	private String appName;
	private String intentionName;
	private String packageName;

	public DispatchRule(String appName, String intentionName, String packageName) {
		this.appName = appName;
		this.intentionName = intentionName;
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public String getIntentionName() {
		return intentionName;
	}

	public String getPackageName() {
		return packageName;
	}
}
