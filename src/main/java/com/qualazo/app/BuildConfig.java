package com.qualazo.app;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
