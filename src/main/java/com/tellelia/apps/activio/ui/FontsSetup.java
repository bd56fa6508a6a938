/*
 * Applies typefaces loaded from the app's font assets to text views, edit texts, hints and
 * TextInputLayout labels. Each method builds a new Typeface with Typeface.createFromAsset from the
 * stored context on every call. Nothing is cached between calls, and the context has to stay
 * usable for as long as the helper is. The hint methods wrap the hint text in a SpannableString
 * carrying a CustomTypefaceSpan over its full length, so the hint is drawn in the same face as the
 * typed text.
 */
package com.tellelia.apps.activio.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

public class FontsSetup {

    /**
     * Only its assets are read. DialogAddProfile passes the application context here.
     */
    Context context;


    public FontsSetup(Context context) {

        this.context = context;
    }

    // styl tekstu

    public void setFontRegular(TextView tv){

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
        tv.setTypeface(font);
    }
    public void setFontLight(TextView tv){

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Light.ttf");
        tv.setTypeface(font);
    }

    /**
     * Separate overload for EditText. Since EditText is a TextView, it has the same effect as the
     * TextView version.
     */
    public void setFontLight(EditText tv){

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Light.ttf");
        tv.setTypeface(font);
    }
    public void setFontExtraLight(TextView tv){

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-ExtraLight.ttf");
        tv.setTypeface(font);
    }
    public void setFontMedium(TextView tv){

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
        tv.setTypeface(font);
    }

    public void setFontMedium(Button tv){

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
        tv.setTypeface(font);
    }
    public void setFontBold(TextView tv){

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Bold.ttf");
        tv.setTypeface(font);
    }





    public void setCustomUsernameAndPass(EditText tv, String hintText) {

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Light.ttf");
        SpannableString spannedHint = new SpannableString(hintText);
        // The span runs from 0 to the full length, so it covers the whole hint; an empty hint gets
        // a zero-length span.
        spannedHint.setSpan(new CustomTypefaceSpan(font), 0, spannedHint.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setTypeface(font);
        tv.setHint(spannedHint);

    }

    /**
     * The face is set on the layout's own edit text, while the hint goes to both et and the
     * layout. Passing an EditText other than the layout's own would give it the styled hint but
     * not the face.
     */
    public void setCustomUsernameAndPass(EditText et, TextInputLayout inputLayout, String hintText) {

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Light.ttf");
        TypefaceSpan tf = new CustomTypefaceSpan(font);
        inputLayout.getEditText().setTypeface(font);
        SpannableString spannedHint = new SpannableString(hintText);
        spannedHint.setSpan(tf, 0, spannedHint.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        et.setHint(spannedHint);
        inputLayout.setHint(spannedHint);
    }

    /**
     * typeFace is an asset path like the font paths above, not a family name.
     */
    public void setTypefaceToInputLayout(TextInputLayout inputLayout, String typeFace) {

        final Typeface tf = Typeface.createFromAsset(context.getAssets(), typeFace);
        inputLayout.getEditText().setTypeface(tf);
        try {
            // Reaches the layout's private helper, and then that helper's paint, by field name
            // through reflection to change the floating label's face. If either field is missing
            // or access fails, the exception is swallowed and only the edit text keeps the new
            // face.
            Field collapsingTextHelperField = inputLayout.getClass().getDeclaredField("mCollapsingTextHelper");
            collapsingTextHelperField.setAccessible(true);
            Object collapsingTextHelper = collapsingTextHelperField.get(inputLayout);
            Field textPaintField = collapsingTextHelper.getClass().getDeclaredField("mTextPaint");
            textPaintField.setAccessible(true);
            ((TextPaint) textPaintField.get(collapsingTextHelper)).setTypeface(tf);
        } catch (Exception ignored) {
           // Do nothing here
        }
    }

}
