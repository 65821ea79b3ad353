/*
 * Holds one deadband number for group 34 variation 1 and converts it to and from two bytes of a
 * Netty buffer. The nested Serializer is registered under 34/1 when the class initializes, and the
 * object only carries the number between encode and decode. Encode writes a 16-bit field, and
 * decode reads it back as unsigned into an int.
 */
package com.garvozo.dnp3.objects.g34;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Class to represent a Group 34 Variation 1 DNP3 object (16 bit unsigned integer)
 */
public class Group34Variation1 implements Dnp3Object {
    public static final int GROUP = 34;
    public static final int VARIATION = 1;
    private final int deadbandValue;

    static {
        // Runs once, when the class initializes, so the registry can only hand out this serializer
        // after the class has been loaded.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group34Variation1(int deadbandValue) {
        this.deadbandValue = deadbandValue;
    }

    public int getDeadbandValue() {
        return deadbandValue;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group34Variation1> {

        @Override
        public ByteBuf encode(Group34Variation1 object, ByteBuf buffer) throws SerializationException {
            // writeShort keeps only the low 16 bits, so values from 0 to 65535 round-trip: 65535
            // goes out as 0xFFFF and reads back as 65535.
            buffer.writeShort(object.getDeadbandValue());
            return buffer;
        }

        @Override
        public Group34Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Consumes exactly two bytes and yields a value from 0 to 65535, never a negative one.
            return new Group34Variation1(buffer.readUnsignedShort());
        }
    }
}
