// Stand-in for the app-events SDK's initialiser, named as the splash screen calls it. It does
// nothing: no events service can be reached here.
package com.facebook;

import android.content.Context;

public class j {

	public static void a(Context context) {
	}
}
