package com.norribex.meterboxprobes.excelview2;

/** A column header of the table: the device name (date) and its last characters (week). */
public class DateInfo {
    private String date;
    private String week;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
