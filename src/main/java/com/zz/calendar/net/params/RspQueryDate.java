package com.zz.calendar.net.params;

/**
 * One entry of a day's answer: its model ("history", "xingzuo", "joke", ...) and its body.
 */
public class RspQueryDate {
    public String model;
    public DateInfo body;

    public static class DateInfo {
        public String type_name;
        // 0 an item, 1 an ad slot
        public int showType;
        public String content;
    }
}
