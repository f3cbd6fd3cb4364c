// Stand-in for the app-events SDK's activation logger (a: activate, b: deactivate), named as the
// splash screen calls it. It does nothing: no events service can be reached here.
package com.facebook.a;

import android.content.Context;

public class g {

	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}
