/*
 * Checks, under Robolectric's default application, that start-up installs the app's context, the
 * crash handler and a settings store backed by shared preferences.
 */
package com.norribex.meterboxprobes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norribex.meterboxprobes.base.CrashHandler;
import com.norribex.meterboxprobes.config.MeterBoxPorConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbesApplicationTest {

    @Test
    public void applicationStartsWithCrashHandlerAndConfig() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ProbesApplication);
        assertSame(app, ProbesApplication.getContext());
        // The crash handler singleton must be the process-wide default handler for uncaught
        // exceptions.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // Init wrote the default language and made the settings writable.
        assertEquals("en", app.getSharedPreferences(MeterBoxPorConfig.class.getName(), 0)
                .getString("Setup_default_Language", null));
        // The preferences file is named after the config class, and a setter must write REEPSample
        // straight into it.
        MeterBoxPorConfig.getInstance().setREEPSample(5);
        assertEquals(5, app.getSharedPreferences(MeterBoxPorConfig.class.getName(), 0)
                .getInt("REEPSample", 0));
    }
}
