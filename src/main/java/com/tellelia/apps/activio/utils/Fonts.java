/*
 * Applies the bold font asset at fonts/arialbd.ttf to text views, or returns it as a Typeface for
 * callers that set it themselves.
 */
package com.tellelia.apps.activio.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Fonts {

	/**
	 * Each call loads the font from assets again, then ORs SUBPIXEL_TEXT_FLAG into the view's
	 * existing paint flags so that other flags are kept; a view that is not a TextView is left
	 * untouched.
	 */
	public static void setArialBold(Context appContext, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(Typeface.createFromAsset(appContext.getAssets(), "fonts/arialbd.ttf"));
            ((TextView) view).setPaintFlags(((TextView) view).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        } else if (view instanceof EditText) {
            ((EditText) view).setTypeface(Typeface.createFromAsset(appContext.getAssets(), "fonts/arialbd.ttf"));
            ((EditText) view).setPaintFlags(((TextView) view).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        } else if (view instanceof Button) {
            ((Button) view).setTypeface(Typeface.createFromAsset(appContext.getAssets(), "fonts/arialbd.ttf"));
            ((Button) view).setPaintFlags(((Button) view).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
	}

    /**
     * Loads a fresh Typeface from the given AssetManager on each call; nothing is cached.
     */
    public static Typeface getArialBold(AssetManager assetManager) {
        return Typeface.createFromAsset(assetManager, "fonts/arialbd.ttf");
    }
}
