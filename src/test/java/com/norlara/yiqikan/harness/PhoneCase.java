package com.norlara.yiqikan.harness;

import glasses.Glasses;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Base of the tests that run the app as the start does: a fresh {@link Phone} per test (network
 * on, backend replacement up, once per JVM on 127.0.0.1:32855, so tests make their own users);
 * the test calls {@code phone.start()} after setting up the device. Graphics are native, as in
 * the start, so text has its real size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Glasses.Radio.class)
public abstract class PhoneCase {
    protected Phone phone;

    @Before
    public void newPhone() {
        phone = new Phone();
    }

    @After
    public void closePhone() {
        if (phone != null) phone.close();
    }

    /** A mobile number that no other test in this JVM uses. */
    protected static String uniquePhone() {
        return String.format("139%08d", Math.floorMod(System.nanoTime() / 1000, 100_000_000L));
    }
}
