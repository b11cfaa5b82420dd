/*
 * Wraps two AppCompat resource lookups, so callers load a drawable or a color state list by
 * resource id.
 */
package compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;

/**
 * Suppresses the lint for restricted AppCompat APIs, which getDrawable relies on through ResourceManagerInternal.
 */
@SuppressLint("RestrictedAPI")
public final class CompatResources {

	public static Drawable getDrawable(Context context, int resId) {
		// Uses the shared instance from get() on each call.
		return ResourceManagerInternal.get().getDrawable(context, resId);
	}

	public static ColorStateList getColorStateList(Context context, int resId) {
		// ContextCompat handles the platform-version differences in loading color state lists.
		return androidx.core.content.ContextCompat.getColorStateList(context, resId);
	}
}
