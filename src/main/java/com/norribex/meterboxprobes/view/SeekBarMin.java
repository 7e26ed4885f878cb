/*
 * Shifts a seek bar's range to start at a custom minimum. The underlying bar runs from 0 to max
 * minus min, and getProgress and getMax add min back.
 */
package com.norribex.meterboxprobes.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SeekBarMin extends AppCompatSeekBar {

    private int min = 0;

    public SeekBarMin(Context context) {
        super(context);
    }

    public SeekBarMin(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SeekBarMin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Call this before setMax, which subtracts the current min. For example, min 10 then
     * setMax(50) stores 40, getMax returns 50, and an underlying progress of 5 reads as 15.
     */
    public synchronized void setCustomMin(int min) {
        this.min = min;
    }

	@Override
    public synchronized int getProgress() {
        return super.getProgress() + min;
    }


	@Override
	public synchronized void setMax(int max) {
		super.setMax(max - min);
	}

    @Override
    public int getMax() {
        return super.getMax() + min;
    }

    @Override
    public int getMin() {
        return min;
    }

	
    
}
