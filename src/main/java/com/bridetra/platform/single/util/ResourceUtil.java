package com.bridetra.platform.single.util;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK's code does not depend on the game's R class.
 */
public class ResourceUtil {

	public static int getStringId(Context ctx, String name) {
		// getIdentifier gives 0 when the game's package has no resource of that name and type.
		return ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
	}

	public static String getString(Context ctx, String name) {
		// A missing name gives id 0, and getString then throws Resources.NotFoundException.
		return ctx.getString(getStringId(ctx, name));
	}

	public static int getLayoutId(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
	}

	public static int getViewId(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
	}

	public static int getStyleId(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "style", ctx.getPackageName());
	}
}
