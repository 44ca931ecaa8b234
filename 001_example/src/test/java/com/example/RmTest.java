/*
 * Checks rm.rm and rm.rmb against fixed expected arrays in three setups: the default
 * configuration, the zh resource qualifier, and a context whose assets are the system's rather
 * than the app's.
 */
package com.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RmTest {
    /**
     * The whole expected result of rm.rm under the default configuration; the zh test expects the
     * same first entry and a different second one.
     */
    private static final String[] ME_LINES = {
            "MV9Ub2dnbGVfRmFsc2VfT2xk",
            "MTAwX1RvZ2dsZV9UcnVlX1NvdW5kCjEwMV9Ub2dnbGVfRmFsc2VfTXVzaWMKMTAyX0J1dHRvbl9SZXNldF9Qcm9ncmVzcw=="};

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void rmGivesTheRawLinesOfMe() {
        assertArrayEquals(ME_LINES, rm.rm(app));
    }

    @Test
    public void rmbDecodesOnlyTheLastLineOfMe() {
        assertArrayEquals(new String[]{"100_Toggle_True_Sound", "101_Toggle_False_Music", "102_Button_Reset_Progress"},
                rm.rmb(app));
    }

    /**
     * Runs with the zh qualifier, so the context's configuration has language zh and both calls
     * are expected to give their zh-specific arrays.
     */
    @Test
    @Config(qualifiers = "zh")
    public void chineseReadsMc() {
        assertArrayEquals(new String[]{"100_Toggle_True_声音", "101_Toggle_False_音乐", "102_Button_Reset_进度"}, rm.rmb(app));
        assertArrayEquals(new String[]{"MV9Ub2dnbGVfRmFsc2VfT2xk",
                "MTAwX1RvZ2dsZV9UcnVlX+WjsOmfswoxMDFfVG9nZ2xlX0ZhbHNlX+mfs+S5kAoxMDJfQnV0dG9uX1Jlc2V0X+i/m+W6pg=="}, rm.rm(app));
    }

    @Test
    public void anUnreadableAssetGivesNullAndTheDefaultEntry() {
        Context noAssets = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                // The system AssetManager holds the framework's assets, not this app's, so
                // whatever rm reads through this context is absent.
                return Resources.getSystem().getAssets();
            }
        };
        assertNull(rm.rm(noAssets));
        assertArrayEquals(new String[]{"100_Toggle_True_aaa"}, rm.rmb(noAssets));
    }
}
