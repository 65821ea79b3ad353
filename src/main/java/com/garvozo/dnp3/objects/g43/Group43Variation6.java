/*
 * Holds a status byte and a 64-bit double commanded value, serialized by a nested serializer that
 * the static block registers under group 43, variation 6. Encoding writes the status byte and then
 * the double's IEEE 754 bits big-endian through writeDouble, 9 bytes in all. Decoding reads them
 * back in that order into a new immutable instance.
 */
package com.garvozo.dnp3.objects.g43;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group43Variation6 implements Dnp3Object {

    public static final int GROUP = 43;
    public static final int VARIATION = 6;

    private final short statusCode;
    /**
     * Held at full double precision; nothing is rounded on the way to or from the buffer.
     */
    private final double commandedValue;

    static {
        SerializerRegistry.registerSerializer(
            new Serializer(), GROUP, VARIATION);
    }

    public Group43Variation6(short statusCode, double commandedValue) {
        this.statusCode = statusCode;
        this.commandedValue = commandedValue;
    }

    public double getCommandedValue() {
        return commandedValue;
    }

    public short getStatusCode() {
        return statusCode;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    @Override
    public String toString() {
        // %f shows only six decimals, so 0.0000001 prints as 0.000000 even though the field keeps
        // it.
        return String.format(
            "Group43Variation6 [statusCode=0x%x, commandedValue=%f]",
            statusCode, commandedValue
        );
    }

    public static class Serializer implements Dnp3Serializer<Group43Variation6> {

        @Override
        public ByteBuf encode(Group43Variation6 object, ByteBuf buffer)
            throws SerializationException {

            // writeByte writes the low 8 bits of the status code, so 256 would go out as 0.
            buffer.writeByte(object.getStatusCode());
            buffer.writeDouble(object.getCommandedValue());

            return buffer;
        }

        @Override
        public Group43Variation6 decode(DecodingContext context, ByteBuf buffer)
            throws SerializationException {

            // The order must mirror encode: one unsigned status byte, then eight double bytes.
            short statusCode = buffer.readUnsignedByte();
            double commandedValue = buffer.readDouble();

            return new Group43Variation6(
                statusCode, commandedValue);
        }

    }

}
