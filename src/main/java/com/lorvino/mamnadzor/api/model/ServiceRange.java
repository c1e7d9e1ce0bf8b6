/*
 * One opening interval whose bounds are hours in decimal form read from JSON, for example 9.5 for
 * 09:30.
 */
package com.lorvino.mamnadzor.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRange {
    double from, to;

    public ServiceRange(JSONObject range) throws JSONException {
        this.from = range.getDouble("from");
        this.to = range.getDouble("to");
    }

    public boolean isInside(double time) {
        // Both ends are inclusive, so a time equal to the closing hour still counts as open.
        return time >= from && time <= to;
    }

    /**
     * Truncates rather than rounds: 17.75 gives 17 hours and 0.75 × 60 = 45 minutes, printed as
     * "17:45".
     */
    public String hoursToString(double time) {
        int hours = (int) time;
        int minutes = (int) ((time - hours) * 60);
        return String.format("%02d:%02d", hours, minutes);
    }

    @Override
    public String toString() {
        return String.format("%s — %s", hoursToString(from), hoursToString(to));
    }
}
