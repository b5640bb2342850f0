/*
 * Looks up a string resource by name at run time; an unknown name makes getString throw.
 */
package com.velrito.view;

import android.content.Context;

public class ResLoader {

	public static String getString(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string",
				context.getPackageName()));
	}
}
