/* Stand-in for an unknown outside SDK that the application starts first; it does nothing. */
package a.b.c;

import android.app.Application;

public class DynamicSdkManager {
	public static void onCreate(Application application) {
	}
}
