// Stand-in for com.haibo.util.common.MyCalendar from the maker's haiboutil.jar (not published).
package com.haibo.util.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCalendar {
    private final Date time = new Date();

    public String toTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
    }
}
