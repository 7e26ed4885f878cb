package com.norribex.meterboxprobes.excelview2;

import java.util.Random;

/** A cell of the table: its text (guestName). Begin and status are kept but do not change the text. */
public class OrderInfo {
    private String guestName;
    private boolean begin;
    private Status status;

    public enum Status {
        CHECK_IN, REVERSE, BLANK;

        private static final Random RANDOM = new Random();

        public static Status randomStatus() {
            return values()[RANDOM.nextInt(values().length)];
        }
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public void setBegin(boolean begin) {
        this.begin = begin;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
