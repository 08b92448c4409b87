package com.norlara.yiqikan.glass.net.netty.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlara.yiqikan.glass.net.nettyclient.UIChangeListener;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.nettyserverclient.MsgEntity;
import com.norlara.yiqikan.harness.PhoneCase;

import glasses.Glasses;
import glasses.GlassesState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The TCP link to the glasses: a frame out, the glasses' answer back; their close releases it. */
public class NettyManagerTest extends PhoneCase {
    private NettyManager manager;

    @After
    public void release() {
        manager.removeUIChangeListener();
        manager.releaseResource();
    }

    @Test
    public void framesGoToTheGlassesAndTheirAnswersComeBack() {
        GlassesState s = Glasses.get().state();
        s.wifiOn = true;
        s.wifiSsid = "HomeWifi";
        s.fileServer = true;
        Constants.ip = s.wifiIp;
        manager = NettyManager.getInstance(RuntimeEnvironment.getApplication());
        final List<MsgEntity> answers = new CopyOnWriteArrayList<MsgEntity>();
        manager.addUIchangeListener(new UIChangeListener() {
            @Override
            public void changeUi(Object msg) {
                answers.add((MsgEntity) msg);
            }
        });
        manager.startServerThread();
        assertTrue(phone.until(manager::isConnectioned, 5000));

        manager.getBitmapListMsg("photos");
        assertTrue(phone.until(() -> answers.size() == 1, 5000));
        assertEquals("4", answers.get(0).getMsgCmd());
        assertEquals(String.join("\n", s.photos), new String(answers.get(0).getMsgByteData()));

        s.fileServer = false;   // the glasses answer once more, then close the link themselves
        manager.getBitmapListMsg("photos");
        assertTrue(phone.until(() -> answers.size() == 2, 5000));
        s.fileServer = true;    // a request on the closed link is lost, but asks for a reconnect
        assertTrue(phone.until(() -> { manager.getBitmapListMsg("photos"); return !manager.isConnectioned(); }, 5000));
        assertTrue(phone.until(manager::isConnectioned, 5000));
        manager.getBitmapListMsg("photos");
        assertTrue(phone.until(() -> answers.size() == 3, 5000));

        manager.sendCloseMsg("bye");
        assertTrue(phone.until(() -> !manager.isConnectioned(), 5000));
        assertEquals(3, answers.size());
    }
}
