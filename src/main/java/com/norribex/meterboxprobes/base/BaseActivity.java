package com.norribex.meterboxprobes.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norribex.meterboxprobes.config.MeterBoxPorConfig;
import com.norribex.meterboxprobes.rightfragment.Store;

/**
 * Base of the app's screens: applies the stored language before the subclass sets its content and
 * offers the shared settings as config.
 */
public class BaseActivity extends AppCompatActivity {
    protected MeterBoxPorConfig config = MeterBoxPorConfig.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Store.changeAppLanguage(this);
        super.onCreate(savedInstanceState);
    }
}
