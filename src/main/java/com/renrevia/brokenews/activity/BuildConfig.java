package com.renrevia.brokenews.activity;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
