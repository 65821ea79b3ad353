/*
 * Holds one group 41 variation 2 command block: a 16-bit signed requested value followed by a
 * one-byte control status. It converts these to and from three bytes of a Netty buffer. The nested
 * Serializer is registered under 41/2 when the class initializes. Encode writes the value and then
 * the status, and decode reads them back in that same order.
 */
package com.garvozo.dnp3.objects.g41;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Class to represent a Group 41 Variation 2 DNP3 object.
 *
 * Note: This object represents the analog output block (16 bit short) object for commands.
 */
public class Group41Variation2 implements Dnp3Object {
    public static final int GROUP = 41;
    public static final int VARIATION = 2;

    private final short requestedValue;
    /**
     * A short so that the unsigned status byte, 0 to 255, fits without turning negative.
     */
    private final short controlStatus;

    static {
        // Registration happens at class initialization, so it must run before the registry is
        // asked for group 41 variation 2.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group41Variation2(short requestedValue, short controlStatus) {
        this.requestedValue = requestedValue;
        this.controlStatus = controlStatus;
    }

    public short getControlStatus() {
        return controlStatus;
    }

    public short getRequestedValue() {
        return requestedValue;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group41Variation2> {

        @Override
        public ByteBuf encode(Group41Variation2 object, ByteBuf buffer) throws SerializationException {
            buffer.writeShort(object.getRequestedValue());
            // writeByte keeps only the low 8 bits of the status, so only values from 0 to 255
            // round-trip unchanged.
            buffer.writeByte(object.getControlStatus());
            return buffer;
        }

        @Override
        public Group41Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Read as signed: 0xFFFF yields -1, matching what writeShort emitted for -1.
            short requestedValue = buffer.readShort();
            // Unsigned read, so a status byte of 0xFF becomes 255.
            short controlStatus = buffer.readUnsignedByte();
            return new Group41Variation2(requestedValue, controlStatus);
        }
    }
}
