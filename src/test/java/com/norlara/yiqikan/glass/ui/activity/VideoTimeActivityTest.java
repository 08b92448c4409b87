package com.norlara.yiqikan.glass.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import glasses.Glasses;
import org.junit.Test;

/** The pickers for the glasses' video length and photo and video resolutions. */
public class VideoTimeActivityTest extends GlassCase {

    @Test
    public void aVideoLengthIsSetOnTheGlassesAndShown() {
        settings();
        phone.click("videotimeLayout");
        assertEquals("3分钟", phone.text("timelengthTv", 1));
        phone.item("timeLv", 1);
        assertTrue(phone.waitFor("GlassSettingsActivity", 3000));
        assertEquals("3分钟", phone.text("videotimeTv"));
        assertEquals(180, glasses().videoLength);
    }

    @Test
    public void aVideoLengthPickedBeforeTheGlassesAnswerIsSentInSeconds() {
        bind();
        synchronized (Glasses.get()) {   // the glasses answer nothing meanwhile: the app's own list
            phone.click("rightLayout");
            assertTrue(phone.waitFor("GlassSettingsActivity", 3000));
            phone.click("videotimeLayout");
            assertEquals("3分钟", phone.text("timelengthTv", 0));
            phone.item("timeLv", 0);
        }
        assertTrue(phone.waitFor("GlassSettingsActivity", 3000));
        assertEquals("3分钟", phone.text("videotimeTv"));
        assertEquals(180, glasses().videoLength);
    }

    @Test
    public void photoAndVideoResolutionsAreSetOnTheGlassesAndShown() {
        settings();
        phone.click("photoresolutionLayout").item("timeLv", 0);
        assertTrue(phone.waitFor("GlassSettingsActivity", 3000));
        assertEquals("2592*1944", phone.text("photoresolutionTv"));
        assertEquals("2592*1944", glasses().photoResolution);
        phone.click("videoresolutionLayout").item("timeLv", 2);
        assertTrue(phone.waitFor("GlassSettingsActivity", 3000));
        assertEquals("1080p", phone.text("videoresolutionTv"));
        assertEquals("1080p", glasses().videoResolution);
    }
}
