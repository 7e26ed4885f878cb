package com.norribex.meterboxprobes.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(int position, View view);
}
