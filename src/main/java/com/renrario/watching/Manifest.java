/*
 * Declares one permission name string in a nested permission class.
 */
package com.renrario.watching;

public final class Manifest { 
	public static final class permission {
		public static final String watching="getui.permission.GetuiService.com.machine.watching";
	}
}
