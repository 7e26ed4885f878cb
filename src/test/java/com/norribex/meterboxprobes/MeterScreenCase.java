package com.norribex.meterboxprobes;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.norribex.meterboxprobes.bean.DataBaseManger;
import com.norribex.meterboxprobes.bean.DataBean;
import com.norribex.meterboxprobes.bean.HistoryBean;

import java.util.List;

import cem.com.reedprobes.R;

/** The main screen started with Bluetooth ready; closed after each test (it releases BleManager). */
public abstract class MeterScreenCase {
    protected ActivityController<MainActivityFastBle> controller;
    protected MainActivityFastBle main;

    @Before
    public void start() {
        PlayedMeter.hostReady();
        Screens.storageReady();
        controller = Robolectric.buildActivity(MainActivityFastBle.class).setup();
        main = controller.get();
        PlayedMeter.idle(100);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** Searches, connects the meter and lets the app set it up. */
    protected PlayedMeter connect(String name, String mac) {
        PlayedMeter meter = new PlayedMeter(name, mac);
        PlayedMeter.connect(main, meter);
        return meter;
    }

    protected void tap(int id) {
        main.findViewById(id).performClick();
        PlayedMeter.idle(10);
    }

    /** Play, Start in the sheet, Start in the name dialog (keeping "TestProject"). */
    protected void startRecording() {
        tap(R.id.bottom_menu_second_imv);
        Screens.tapSheetItem(1);
        Screens.confirm(null);
    }

    /** The samples stored for the newest recording. */
    protected List<DataBean> samples() {
        List<HistoryBean> records = DataBaseManger.getInstance().getAllHistoryDataBeans();
        return records.isEmpty() ? List.of()
                : DataBaseManger.getInstance().findDataBeansByHistoryId(records.get(records.size() - 1).getId() + "");
    }

    /** Waits for the timer to store a sample of the newest recording holding the given value. */
    protected void waitForSample(String value) {
        Screens.waitFor(() -> {
            List<DataBean> samples = samples();
            return !samples.isEmpty() && samples.get(samples.size() - 1).getJsonContent().contains("\"value\":\"" + value + "\"");
        });
    }
}
