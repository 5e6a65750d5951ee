/*
 * Robolectric tests of the app-level helpers: the application class must be BlurApp and must hand
 * itself to ContextUtil, and ApplicationMonitor must write begin and end log lines around the
 * activity lifecycle call it makes.
 */
package com.motorola.blur.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.motorola.android.internal.util.ContextUtil;
import com.motorola.blur.util.instr.ApplicationMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlurUtilTest {

    @Test
    public void applicationHandsItsContextToContextUtil() {
        // Robolectric builds the application class named in the manifest, so this checks that the
        // manifest names BlurApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BlurApp);
        // The field is private and static, so it is read by reflection; assertSame requires the
        // same object, not an equal one.
        assertSame(RuntimeEnvironment.getApplication(),
                ReflectionHelpers.getStaticField(ContextUtil.class, "sApplicationContext"));
    }

    @Test
    public void monitorLogsBeginAndEndAroundLifecycleCalls() {
        // get() without create() leaves onCreate uncalled, so only the monitor's call runs it.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        new ApplicationMonitor().callActivityOnCreate(activity, null);

        List<String> lines = new ArrayList<String>();
        // ShadowLog keeps all log lines, and only those with the Monitor tag are collected.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Monitor")) {
            lines.add(item.msg);
        }
        // The begin line must be present somewhere, and the end line must be the last Monitor
        // line, carrying two numeric fields after the class and method names.
        assertTrue(lines.toString(), lines.contains("android.app.Activity,onCreate.begin"));
        assertTrue(lines.toString(), lines.get(lines.size() - 1).matches(
                "android\\.app\\.Activity,onCreate\\.end,\\d+,\\d+"));
    }
}
