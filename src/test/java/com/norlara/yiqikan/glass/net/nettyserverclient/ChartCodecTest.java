package com.norlara.yiqikan.glass.net.nettyserverclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The glasses' TCP frames: what ChartEncoder writes, ChartDecoder gives back. */
@RunWith(RobolectricTestRunner.class)
public class ChartCodecTest {

    private static ByteBuf encode(MsgEntity msg) {
        EmbeddedChannel encoder = new EmbeddedChannel(new ChartEncoder());
        encoder.writeOutbound(msg);
        return (ByteBuf) encoder.readOutbound();
    }

    @Test
    public void frameRoundTripsThroughDecoder() {
        ByteBuf frame = encode(new MsgEntity("1", "12-16 10:00", "hi", "text", "hi".getBytes()));
        assertEquals(Constants.IMSG_IDENTIFIED, frame.getInt(0));
        assertEquals(48, frame.getInt(4));
        assertEquals(48, frame.readableBytes());

        EmbeddedChannel decoder = new EmbeddedChannel(new ChartDecoder());
        decoder.writeInbound(frame);
        MsgEntity back = (MsgEntity) decoder.readInbound();
        assertEquals("1", back.getMsgCmd());
        assertEquals("12-16 10:00", back.getMsgTime());
        assertEquals("hi", back.getMsgRemark());
        assertEquals("text", back.getByteType());
        assertArrayEquals("hi".getBytes(), back.getMsgByteData());
    }

    @Test
    public void frameSplitAcrossReadsIsJoined() {
        ByteBuf frame = encode(new MsgEntity("8", "12-16 10:00", "8", "8", null));
        EmbeddedChannel decoder = new EmbeddedChannel(new ChartDecoder());
        decoder.writeInbound(Unpooled.copiedBuffer(frame.readBytes(20)));
        assertNull(decoder.readInbound());
        decoder.writeInbound(Unpooled.copiedBuffer(frame.readBytes(15)));
        assertNull(decoder.readInbound());
        decoder.writeInbound(frame);
        MsgEntity back = (MsgEntity) decoder.readInbound();
        assertEquals("8", back.getMsgCmd());
        assertArrayEquals(new byte[] {0x01}, back.getMsgByteData());
    }
}
