/*
 * Shows a toast built from the app's toast_activio layout, centred vertically, and displays it
 * from the constructor, so creating an instance is enough to show it.
 */
package com.tellelia.apps.activio.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tellelia.apps.activio.R;

/**
 * Custom implementation for a {@link Toast} with application style
 *
 */
public class ToastActivio extends Toast {

	View layout;

	public ToastActivio(Context context, CharSequence tittle, int duration) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent, filled with the text, then handed to the toast
		// through setView before show.
		layout = inflater.inflate(R.layout.toast_activio, null);
		TextView textView = (TextView) layout.findViewById(R.id.text);
		textView.setText(tittle);
		setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		setDuration(duration);
		setView(layout);
		this.show();
	}
}
