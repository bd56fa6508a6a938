/*
 * Builds the settings list from a flat item list in which each row is a pair: an even index holds
 * a SectionItem label and the next odd index holds its value, an EntryItem or a SwitchItem.
 * getCount halves the list size, and getView reads positions position*2 and position*2+1,
 * inflating a text row for entries and a switch row otherwise. A switch change replaces the value
 * item in the shared list and stores the new state in DataCache.
 */
package com.tellelia.apps.activio.adapter;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.tellelia.apps.activio.R;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.model.EntryItem;
import com.tellelia.apps.activio.model.Item;
import com.tellelia.apps.activio.model.SectionItem;
import com.tellelia.apps.activio.model.SwitchItem;
import com.tellelia.apps.activio.ui.FontsSetup;
import com.tellelia.apps.activio.utils.Constants;
import com.tellelia.apps.activio.utils.WeirdShape;

import java.util.ArrayList;

public class EntryAdapter extends ArrayAdapter<Item> {

    /**
     * The same list given to the super constructor; getCount and getView index it in pairs, so an
     * odd trailing item is never shown.
     */
    private ArrayList<Item> items;
    private LayoutInflater vi;
    FontsSetup fs;

    public EntryAdapter(Context context, ArrayList<Item> items) {
        super(context, 0, items);
        this.items = items;

        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fs = new FontsSetup(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Example: position 2 reads items 4 and 5. When both are non-null a fresh row is inflated,
        // so convertView is returned only when one of them is null.
        final Item iEntryLabel = items.get(position * 2);
        final Item iEntryValue = items.get((position * 2) + 1);
        if (iEntryLabel != null && iEntryValue != null) {
            // The label is cast to SectionItem and the value to EntryItem or SwitchItem by
            // isEntry, so any other item type here throws ClassCastException.
            if (iEntryValue.isEntry()) {
                final EntryItem ei = (EntryItem) iEntryValue;
                final SectionItem si = (SectionItem) iEntryLabel;

                v = vi.inflate(R.layout.item_settings_layout, null);
                v.setBackground(new ShapeDrawable(new WeirdShape()));

                // the version entry is not clickable
                if (ei.getType() == Constants.SETTINGS_ITEM_ABOUT){
                    v.setOnClickListener(null);
                    v.setOnLongClickListener(null);
                    v.setLongClickable(false);
                }


                final TextView label_settings = (TextView) v.findViewById(R.id.label_item);
                final TextView value_settings = (TextView) v.findViewById(R.id.value_item);
                final ImageView arrowRight = (ImageView) v.findViewById(R.id.arrowRight);
                // The arrow is hidden based on the title text, independently of the
                // SETTINGS_ITEM_ABOUT type check.
                if (ei.getTitle().contains("Version")) {
                    arrowRight.setVisibility(View.INVISIBLE);
                }

                fs.setFontMedium(label_settings);
                fs.setFontBold(value_settings);

                label_settings.setText(si.getTitle());
                // The section title goes in the medium-font label and the entry title in the bold
                // value text.
                value_settings.setText(ei.getTitle());
            }
            else {
                v = vi.inflate(R.layout.item_settings_layout_switch, null);
                v.setBackground(new ShapeDrawable(new WeirdShape()));

                final SwitchItem swItem = (SwitchItem) iEntryValue;
                final SectionItem si = (SectionItem) iEntryLabel;
                final boolean status = swItem.getState();

                Switch sb = (Switch) v.findViewById(R.id.switchButton);
                sb.setSwitchTextAppearance(this.getContext(), R.style.SwitchTextAppearance);

                final TextView label_settings = (TextView) v.findViewById(R.id.label_item);

                fs.setFontMedium(label_settings);

                label_settings.setText(si.getTitle());
                // The stored state is applied before the listener is attached, so filling the row
                // does not write to DataCache.
                sb.setChecked(status);

                sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The four switch types each persist to their own DataCache setting. Any
                        // other type only moves the switch. The row's item takes the new state,
                        // so a redraw shows it.
                        items.set((position * 2) + 1, new SwitchItem(isChecked, swItem.getType()));
                        switch (swItem.getType()) {
                            case Constants.SETTINGS_ITEM_GRAPHIC:
                                DataCache.setGraphSettings(getContext(), isChecked);
                                break;
                            case Constants.SETTINGS_ITEM_CALORIE_COUNTER:
                                DataCache.setCalorieCounterStatus(getContext(), isChecked);
                                break;
                            case Constants.SETTINGS_ITEM_LOCK_SCREEN:
                                DataCache.setLockScreenStatus(getContext(), isChecked);
                                break;
                            case Constants.SETTINGS_ITEM_NOTIFY:
                                DataCache.setWork_overtime(getContext(), isChecked);
                                break;
                        }
                    }
                });
            }
        }

        return v;
    }

    public int getCount(){
        // Integer division: six items give three rows, and seven items still give three.
        return items.size() / 2;
    }
}
