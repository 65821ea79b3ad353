/*
 * Models an object whose whole encoded form is one flag byte, paired with a nested serializer that
 * writes and reads exactly that byte. The static block registers a serializer instance under group
 * 4, variation 1 when the JVM initializes the class, so registration runs once per class loader.
 */
package com.garvozo.dnp3.objects.g04;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Double-bit binary input event - without time
 */
public class Group4Variation1 implements Dnp3Object {

    public static final int GROUP = 4;
    public static final int VARIATION = 1;

    static {
        // Runs during class initialization, which completes before any instance exists; the two
        // constants above form the registry key.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;

    public Group4Variation1(byte flagOctet) {
        this.flagOctet = flagOctet;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group4Variation1> {

        @Override
        public ByteBuf encode(Group4Variation1 object, ByteBuf buffer) throws SerializationException {
            // writeByte keeps the low eight bits, so the stored byte goes out unchanged and decode
            // reads back the same value.
            buffer.writeByte(object.getFlagOctet());
            return buffer;
        }

        @Override
        public Group4Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Netty's readByte throws IndexOutOfBoundsException when no byte is readable, so a
            // truncated buffer fails here instead of yielding a default flag.
            byte flagOctet = buffer.readByte();
            return new Group4Variation1(flagOctet);
        }
    }
}
