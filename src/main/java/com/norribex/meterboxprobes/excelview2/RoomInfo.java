package com.norribex.meterboxprobes.excelview2;

/** A row header of the table: the sample time (roomType) and a running row number (roomId). */
public class RoomInfo {
    private String roomType;
    private int roomId;

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}
