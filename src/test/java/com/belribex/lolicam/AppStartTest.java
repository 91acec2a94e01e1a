/*
 * Checks that process start alone, under Robolectric's application object, readies the
 * Application's shared parts before any activity runs: its static instance points at it, its
 * executor and device info exist, and Fresco is initialized.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The process start: the Application sets up its parts before any screen. */
public class AppStartTest extends RobolectricHost {
    @Test
    public void applicationSetsUpItsParts() {
        LoliCamApplication app = (LoliCamApplication) RuntimeEnvironment.getApplication();
        assertSame(app, LoliCamApplication.instance);
        assertNotNull(app.executor);
        assertNotNull(LoliCamApplication.getDeviceInfo());
        assertTrue(Fresco.hasBeenInitialized());
    }
}
