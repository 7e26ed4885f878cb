package com.norribex.meterboxprobes.excelview2;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cem.com.reedprobes.R;

import com.kelin.scrollablepanel.library.PanelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The record table: row 0 holds the device columns, column 0 the sample times, and cell (r, c)
 * the text of ordersList[r-1][c-1]. The lists are kept by reference: the callers change them and
 * then refresh the panel. A row shorter than the header leaves its last cells blank.
 */
public class ScrollablePanelAdapter extends PanelAdapter {
    private static final int HEADER = 1;
    private static final int CELL = 0;
    private List<DateInfo> dateInfoList = new ArrayList<>();
    private List<RoomInfo> roomInfoList = new ArrayList<>();
    private List<List<OrderInfo>> ordersList = new ArrayList<>();

    @Override
    public int getRowCount() {
        return roomInfoList.size() + 1;
    }

    @Override
    public int getColumnCount() {
        return dateInfoList.size() + 1;
    }

    @Override
    public int getItemViewType(int row, int column) {
        return row == 0 || column == 0 ? HEADER : CELL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        text.setPadding(24, 16, 24, 16);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(viewType == HEADER ? 0xFFEEEEEE : Color.WHITE);
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        TextView text = (TextView) holder.itemView;
        if (row == 0 && column == 0) {
            text.setText(R.string.date);
        } else if (row == 0) {
            text.setText(dateInfoList.get(column - 1).getDate());
        } else if (column == 0) {
            text.setText(roomInfoList.get(row - 1).getRoomType());
        } else {
            List<OrderInfo> orders = row <= ordersList.size() ? ordersList.get(row - 1) : null;
            text.setText(orders != null && column <= orders.size() ? orders.get(column - 1).getGuestName() : "");
        }
    }

    public void setDateInfoList(List<DateInfo> dateInfoList) {
        this.dateInfoList = dateInfoList;
    }

    public void setRoomInfoList(List<RoomInfo> roomInfoList) {
        this.roomInfoList = roomInfoList;
    }

    public void setOrdersList(List<List<OrderInfo>> ordersList) {
        this.ordersList = ordersList;
    }
}
