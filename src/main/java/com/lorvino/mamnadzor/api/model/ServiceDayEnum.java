/*
 * Maps weekdays between three numberings: a code 1–7 starting at Monday, a second code whose
 * values match java.util.Calendar's DAY_OF_WEEK constants (Sunday = 1), and a short label. Each
 * lookup scans all seven constants and returns null when nothing matches.
 */
package com.lorvino.mamnadzor.api.model;

public enum ServiceDayEnum {
    MONDAY(1, 2, "ПН"),
    TUESDAY(2, 3, "ВТ"),
    WEDNESDAY(3, 4, "СР"),
    THURSDAY(4, 5, "ЧТ"),
    FRIDAY(5, 6, "ПТ"),
    SATURDAY(6, 7, "СБ"),
    /**
     * SUNDAY shows the offset between the two codes: its code is 7 but its javaCode is 1, so
     * byJavaCode(1) gives SUNDAY while byCode(1) gives MONDAY.
     */
    SUNDAY(7, 1, "ВС");

    int code, javaCode;
    String name;

    ServiceDayEnum(int code, int javaCode, String name) {
        this.code = code;
        this.javaCode = javaCode;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public int getJavaCode() {
        return javaCode;
    }

    public String getName() {
        return name;
    }

    /**
     * Any value outside 1–7 yields null, which callers must handle.
     */
    public static ServiceDayEnum byCode(int code) {
        for (ServiceDayEnum e : ServiceDayEnum.values()) {
            if (e.getCode() == code)
                return e;
        }
        return null;
    }

    public static ServiceDayEnum byJavaCode(int code) {
        for (ServiceDayEnum e : ServiceDayEnum.values()) {
            if (e.getJavaCode() == code)
                return e;
        }
        return null;
    }
}
