/*
 * Checks through Robolectric that ScrollablePanelAdapter builds a grid with the date title at the
 * top left, DateInfo names across the header row, RoomInfo texts down the first column and
 * OrderInfo names in the body cells. It also checks that a body cell with no order behind it binds
 * as empty text.
 */
package com.norribex.meterboxprobes.excelview2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cem.com.reedprobes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollablePanelAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void headersFrameTheValuesAndMissingCellsAreBlank() {
        ScrollablePanelAdapter adapter = new ScrollablePanelAdapter();
        List<DateInfo> dates = new ArrayList<>();
        List<RoomInfo> rooms = new ArrayList<>();
        List<List<OrderInfo>> orders = new ArrayList<>();
        adapter.setDateInfoList(dates);
        adapter.setRoomInfoList(rooms);
        adapter.setOrdersList(orders);
        // Filled after handing them over, as the views do.
        dates.add(date("R1600(042)"));
        dates.add(date("R1610(007)"));
        rooms.add(room("10:00:02"));
        rooms.add(room("10:00:01"));
        rooms.add(room("10:00:00"));
        orders.add(Arrays.asList(order("1.5(V)"), order("20.1(C)")));
        orders.add(Arrays.asList(order("2.0(V)")));

        // Rows are one header row plus three rooms (1+3=4). Columns are one header column plus two
        // dates (1+2=3).
        assertEquals(4, adapter.getRowCount());
        assertEquals(3, adapter.getColumnCount());
        assertEquals(context.getString(R.string.date), text(adapter, 0, 0));
        assertEquals("R1600(042)", text(adapter, 0, 1));
        assertEquals("R1610(007)", text(adapter, 0, 2));
        // Row 2 shows the second room in list order, 10:00:01, so rooms are expected as given and
        // not sorted by their time text.
        assertEquals("10:00:01", text(adapter, 2, 0));
        // Body cell (row, column) shows orders[row-1][column-1], so row 1 column 2 is the second
        // entry of the first order list.
        assertEquals("1.5(V)", text(adapter, 1, 1));
        assertEquals("20.1(C)", text(adapter, 1, 2));
        assertEquals("2.0(V)", text(adapter, 2, 1));
        // The second order list holds one entry, so column 2 of row 2 has nothing to show. Row 3
        // has no order list at all and must also be blank.
        assertEquals("", text(adapter, 2, 2));
        assertEquals("", text(adapter, 3, 1));
    }

    private String text(ScrollablePanelAdapter adapter, int row, int column) {
        // Each cell gets a fresh holder made for its own view type, so header and body cells are
        // bound through their own layouts. The FrameLayout serves only as parent.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(row, column));
        adapter.onBindViewHolder(holder, row, column);
        return ((TextView) holder.itemView).getText().toString();
    }

    private static DateInfo date(String name) {
        DateInfo date = new DateInfo();
        date.setDate(name);
        return date;
    }

    private static RoomInfo room(String time) {
        RoomInfo room = new RoomInfo();
        room.setRoomType(time);
        return room;
    }

    private static OrderInfo order(String text) {
        OrderInfo order = new OrderInfo();
        order.setGuestName(text);
        order.setStatus(OrderInfo.Status.BLANK);
        return order;
    }
}
