/*
 * Builds and shows a dark-themed alert dialog around a NumberPicker whose entries are the given
 * strings, picked by index. show inflates picker_dialog_layout, sets the title, colors the text
 * white through setNumberPickerTextColor, sets the index range and starting value, and wires the
 * listeners. Each scroll goes to valueChangeListener, "Set" runs callback.onSetValue, and a
 * neutral "Rescan" button appears only when rescanListener is non-null. The callback gets no
 * value, so the caller learns the chosen index only through valueChangeListener.
 */
package com.tellelia.apps.activio.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tellelia.apps.activio.R;
import com.tellelia.apps.activio.interfaces.SetPickerValueCallback;

import java.lang.reflect.Field;

public class PickerDialog {
	public static final void show(
			final Context context,
			final String title,
			final String[] values,
			final int initialValue,
			final NumberPicker.OnValueChangeListener valueChangeListener,
			final SetPickerValueCallback callback,
			final DialogInterface.OnClickListener rescanListener) {
		final AlertDialog.Builder d = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final LinearLayout contentHolder = (LinearLayout) inflater.inflate(
				R.layout.picker_dialog_layout, null);

		final NumberPicker np = (NumberPicker) contentHolder
				.findViewById(R.id.numberPicker);
		final TextView tv = (TextView) contentHolder
				.findViewById(R.id.title_dialog);
		tv.setText(title);
		tv.setTextColor(Color.parseColor("#ffffff"));
		// Keeps the picker's child views, such as its text field, from taking focus.
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		setNumberPickerTextColor(np);
		// The picker works on indexes: a values array of length 3 gives the range 0..2, and index
		// i is shown as values[i].
		np.setMaxValue(values.length - 1);
		np.setMinValue(0);
		np.setDisplayedValues(values);
		np.setWrapSelectorWheel(false);
		// initialValue is an index into values, not one of the displayed strings.
		np.setValue(initialValue);
		np.setOnValueChangedListener(valueChangeListener);
		d.setView(contentHolder);
		if (rescanListener != null)
			d.setNeutralButton("Rescan", rescanListener);
		// Back and outside taps can't close the dialog, so only its buttons dismiss it.
		d.setCancelable(false);
		d.setCancelable(false);
		d.setPositiveButton("Set",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onSetValue();
					}
				});
		AlertDialog dialog = d.create();
		dialog.show();
	}

	/**
	 * Goes through the picker's children and stops at the first TextView. It turns the private
	 * wheel paint white and then the TextView itself, redraws, and returns true. If a reflection
	 * step throws, the exception is swallowed and the loop goes on to the next child. It returns
	 * false when there is no TextView child or every attempt fails.
	 */
	public static boolean setNumberPickerTextColor(NumberPicker numberPicker) {
		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = numberPicker.getChildAt(i);
			if (child instanceof TextView) {
				try {
					// The wheel paint is private, so it is reached through reflection
					final Field selectorWheelPaintField = numberPicker
							.getClass().getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint) selectorWheelPaintField.get(numberPicker))
							.setColor(Color.WHITE);
					((TextView) child).setTextColor(Color.parseColor("#ffffff"));
					numberPicker.invalidate();
					return true;
				} catch (NoSuchFieldException e) {
				} catch (IllegalAccessException e) {
				} catch (IllegalArgumentException e) {
				}
			}
		}
		return false;
	}
}
