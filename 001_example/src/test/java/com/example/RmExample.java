/*
 * Calls rm.rm and rm.rmb once with the Robolectric application context and prints both arrays, so
 * the output can be read by hand.
 */
package com.example;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The library's example: an app calls rm with its context and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class RmExample {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // Arrays.toString prints a null array as "null", so an absent result still prints a line.
        System.out.println("rm.rm:  " + Arrays.toString(rm.rm(context)));
        System.out.println("rm.rmb: " + Arrays.toString(rm.rmb(context)));
    }
}
