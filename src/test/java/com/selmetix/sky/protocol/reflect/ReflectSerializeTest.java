package com.selmetix.sky.protocol.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import sky.codec.Packet;

public class ReflectSerializeTest {

    /** A sized request with a float: its size prefix counts the 4 bytes the float is written as. */
    @Test
    public void sizePrefixMatchesTheWrittenFloat() {
        Tick tick = new Tick();
        tick.setPrice(9.5f);
        tick.setVolume(300);
        Packet packet = new Packet();

        assertTrue(new ReflectSerialize().Serialize(tick, packet));
        // the size twice, then the float and the int; the size counts one prefix and the fields
        assertEquals(16, packet.body.length);
        assertEquals(packet.body.length - 4, ByteBuffer.wrap(packet.body).order(ByteOrder.LITTLE_ENDIAN).getInt());
    }

    public static class Tick extends SizeModel {
        public float price;
        public int volume;

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public int getVolume() {
            return volume;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }
    }
}
