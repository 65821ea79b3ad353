/*
 * Holds a status byte, a 64-bit double commanded value and a time of occurrence, serialized by a
 * nested serializer that the static block registers under group 43, variation 8. Encoding writes
 * the status, then the double big-endian through writeDouble, then the low 6 bytes of the time, 15
 * bytes in all. Decoding reads the fields in the same order and leaves the time bytes to
 * TimestampDecoder.
 */
package com.garvozo.dnp3.objects.g43;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group43Variation8 implements Dnp3Object {

    public static final int GROUP = 43;
    public static final int VARIATION = 8;

    private final short statusCode;
    private final double commandedValue;
    /**
     * Only the low 48 bits are written, so bits above that do not round-trip.
     */
    private final long timeOfOccurrence;

    static {
        SerializerRegistry.registerSerializer(
            new Serializer(), GROUP, VARIATION);
    }

    public Group43Variation8(short statusCode, double commandedValue, long timeOfOccurrence) {
        this.statusCode = statusCode;
        this.commandedValue = commandedValue;
        this.timeOfOccurrence = timeOfOccurrence;
    }

    public double getCommandedValue() {
        return commandedValue;
    }

    public short getStatusCode() {
        return statusCode;
    }

    public long getTimeOfOccurrence() {
        return timeOfOccurrence;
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
        return String.format(
            "Group43Variation8 [statusCode=0x%x, commandedValue=%f, timeOfOccurrence=%d]",
            statusCode, commandedValue, timeOfOccurrence
        );
    }

    public static class Serializer implements Dnp3Serializer<Group43Variation8> {

        @Override
        public ByteBuf encode(Group43Variation8 object, ByteBuf buffer)
            throws SerializationException {

            buffer.writeByte(object.getStatusCode());
            buffer.writeDouble(object.getCommandedValue());
            // Writes the time least significant byte first: for example, 0x0100 goes out as 00 01
            // 00 00 00 00.
            for (int i = 0; i < 6; i++) {
                // The mask after the shift keeps a single byte, so sign bits from a negative time
                // do not leak into it.
                int b = (int) (object.getTimeOfOccurrence() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }

            return buffer;
        }

        @Override
        public Group43Variation8 decode(DecodingContext context, ByteBuf buffer)
            throws SerializationException {

            short statusCode = buffer.readUnsignedByte();
            double commandedValue = buffer.readDouble();
            // Starts after the 9 bytes of status and double, which is where encode wrote the 6
            // time bytes.
            long timeOfOccurrence = TimestampDecoder.readTimestamp(buffer);

            return new Group43Variation8(
                statusCode, commandedValue, timeOfOccurrence);
        }

    }

}
