package com.norlara.yiqikan.glass.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.norlara.yiqikan.harness.PhoneCase;
import glasses.Glasses;
import glasses.GlassesState;
import java.util.function.BooleanSupplier;

/** The glasses screens' tests: the app started with Bluetooth on and the glasses stand-in in range. */
public abstract class GlassCase extends PhoneCase {

    /** Opens a screen as the My tab does: a plain start from the foreground activity. */
    protected void open(Class<? extends Activity> screen) {
        phone.activity().startActivity(new Intent(phone.activity(), screen));
        phone.settle(phone.settleMs);
    }

    /**
     * Binds the glasses as a user does (starting the app first unless it runs): scan, tap them, and
     * the glasses screen shows their model.
     */
    protected void bind() {
        if (phone.activity() == null) {
            phone.bt(true).start();
            assertTrue(phone.waitFor("GuideActivity", 5000));
        }
        open(BindGlassActivity.class);
        phone.click("scanLayout").click("norlara_glass");
        assertTrue(phone.waitFor("GlassActivity", 5000));
        assertTrue(until(() -> phone.text("modelTv").equals("NG-1")));
    }

    /** Binds the glasses, then opens their settings. */
    protected void settings() {
        bind();
        phone.click("rightLayout");
        assertTrue(phone.waitFor("GlassSettingsActivity", 3000));
        assertTrue(until(() -> phone.text("videoresolutionTv").equals("720p")));
    }

    protected GlassesState glasses() {
        return Glasses.get().state();
    }

    protected boolean until(BooleanSupplier done) {
        return phone.until(done, 5000);
    }
}
