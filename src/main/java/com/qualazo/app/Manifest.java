/*
 * Holds one permission name string as a compile-time constant, nested in a permission class.
 */
package com.qualazo.app;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.qualazo.app.permission.JPUSH_MESSAGE";
	}
}
