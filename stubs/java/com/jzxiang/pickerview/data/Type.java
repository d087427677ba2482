// Stand-in for jzxiang TimePickerDialog (com.jzxiang.pickerview 1.0.1, not served): which wheels
// the dialog shows.
package com.jzxiang.pickerview.data;

public enum Type {
    ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH, YEAR
}
