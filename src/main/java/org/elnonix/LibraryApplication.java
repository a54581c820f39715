/*
 * Reports a lite build when the package name contains "lite", in any case.
 */
package org.elnonix;

import android.app.Application;

public class LibraryApplication extends Application {
	
	public LibraryApplication() {
		
	}

	public boolean isLiteVersion() {
		return this.getPackageName().toLowerCase().contains("lite");
	}
	
}
