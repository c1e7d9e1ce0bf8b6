/*
 * Holds one weekday's opening ranges parsed from a JSON array and answers whether a time of day
 * falls inside any of them. Each array element becomes a ServiceRange, isOpen checks them in
 * order, and toString summarises the day for display.
 */
package com.lorvino.mamnadzor.api.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ServiceDay {
    private ServiceDayEnum day;

    private ArrayList<ServiceRange> ranges;

    public ServiceDay(ServiceDayEnum day, JSONArray ranges) throws JSONException {
        this.day = day;

        this.ranges = new ArrayList<>();
        for (int i = 0; i < ranges.length(); i++) {
            this.ranges.add(new ServiceRange(ranges.getJSONObject(i)));
        }
    }

    public ServiceDayEnum getDay() {
        return day;
    }

    /**
     * Returns true at the first range containing the time, with both ends inclusive, and false
     * when the day has no ranges. The time and each check result are logged.
     */
    public boolean isOpen(double time) {
        Log.i("isOpen", String.format("%f", time));
        for (ServiceRange range : ranges) {
            Log.i("isOpen", String.format("%b", range.isInside(time)));
            if (range.isInside(time))
                return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // No ranges gives the fixed closed text, one range gives its formatted interval, and two
        // or more give a fixed placeholder text instead of listing them.
        if (ranges.size() == 0) return "не работает";
        if (ranges.size() == 1) return ranges.get(0).toString();
        return "нет данных";
    }
}
