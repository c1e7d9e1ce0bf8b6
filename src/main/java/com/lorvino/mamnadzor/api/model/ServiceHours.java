/*
 * Builds the week's schedule from a JSON object whose keys "1" to "7" each hold an array of
 * ranges, and keeps the original JSON text as the toString result. getDay finds an entry by enum
 * identity.
 */
package com.lorvino.mamnadzor.api.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHours {
    String json;

    ArrayList<ServiceDay> days;

    public ServiceHours(JSONObject object) throws JSONException {
        this.json = object.toString();

        days = new ArrayList<>();

        // The keys follow ServiceDayEnum codes, so key "1" is Monday; a missing key throws
        // JSONException and aborts construction.
        for (int i = 1; i <= 7; i++) {
            days.add(new ServiceDay(ServiceDayEnum.byCode(i), object.getJSONArray(Integer.toString(i))));
        }
    }

    public ServiceDay getDay(ServiceDayEnum day) {
        for (ServiceDay sday : days) {
            if (sday.getDay() == day)
                return sday;
        }
        // All seven days are always filled, so null comes back only for a null argument.
        return null;
    }

    @Override
    public String toString() {
        return this.json;
    }

}
