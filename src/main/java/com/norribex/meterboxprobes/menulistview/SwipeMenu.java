package com.norribex.meterboxprobes.menulistview;

import java.util.ArrayList;
import java.util.List;

/** The items a row reveals when swiped to the left, in the order added. */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
