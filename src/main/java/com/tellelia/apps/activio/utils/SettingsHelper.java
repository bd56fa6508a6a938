/*
 * Generates the option lists for settings pickers from the limits in Constants, and maps a stored
 * string back to a position in a list.
 */
package com.tellelia.apps.activio.utils;

import android.content.Context;

import java.util.ArrayList;

public class SettingsHelper {

    public static Integer[] getHeartRateValues(Context context){
        ArrayList<Integer> values = new ArrayList<Integer>();
        for (int i = Constants.MIN_HEART_RATE; i <= Constants.MAX_HEART_RATE; i++) {
            values.add(i);
        }
        return values.toArray(new Integer[values.size()]);
    }

    /**
     * Steps by 1 below 60, by 5 from 60 to 115, and by 30 from 120 on, so the list runs 1 to 59,
     * 60, 65 to 115, 120, 150 to 600, 88 values.
     */
    public static Integer[] getWorkoutDuration(Context context){
        ArrayList<Integer> values = new ArrayList<Integer>();

        int i=Constants.MIN_WORKOUT_TIME;
        while (i<=Constants.MAX_WORKOUT_TIME) {
            values.add(i);
            if (i<60 )
                i++;
            else if (i<120)
                i=i+5;
            else
                i=i+30;
        }
        return values.toArray(new Integer[values.size()]);
    }

    public static Integer[] getCCDuration(Context context){
        ArrayList<Integer> values = new ArrayList<Integer>();
        int i=Constants.MIN_CC_TIME;
        // Counting by list size gives MAX_CC_TIME - MIN_CC_TIME + 1 entries, that is 5 through 10.
        while (values.size()<= Constants.MAX_CC_TIME-Constants.MIN_CC_TIME) {
            values.add(i);
            i++;
        }
        return values.toArray(new Integer[values.size()]);
    }

    /**
     * Returns the index of the first entry equal to value, searching all entries except the last;
     * a value not found there maps to the last index, and an empty array gives 0.
     */
    public static int getIdByStringValue(String value, String[] values){
        int index = -1;
        for(int i = 0; i < values.length - 1; i++){
            if(values[i].equals(value)){
                index = i;
                break;
            }
        }
        if (index == -1 && values.length > 0){
            index = values.length - 1; //max if not exist
        }else if (index == -1){
            index = 0; //not have values
        }

        return index;
    }
}
