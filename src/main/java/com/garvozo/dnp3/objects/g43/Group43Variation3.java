/*
 * Holds a status byte, a 32-bit integer commanded value and a time of occurrence, serialized by a
 * nested serializer that the static block registers under group 43, variation 3. Encoding writes
 * the status, then the value big-endian through writeInt, then the low 6 bytes of the time, 11
 * bytes in all. Decoding reads the fields in that same order and hands the time bytes to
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

public class Group43Variation3 implements Dnp3Object {

    public static final int GROUP = 43;
    public static final int VARIATION = 3;

    private final short statusCode;
    private final int commandedValue;
    /**
     * Only the low 48 bits survive encoding; any higher bits are dropped.
     */
    private final long timeOfOccurrence;

    static {
        SerializerRegistry.registerSerializer(
            new Serializer(), GROUP, VARIATION);
    }

    public Group43Variation3(short statusCode, int commandedValue, long timeOfOccurrence) {
        this.statusCode = statusCode;
        this.commandedValue = commandedValue;
        this.timeOfOccurrence = timeOfOccurrence;
    }

    public int getCommandedValue() {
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
            "Group43Variation3 [statusCode=0x%x, commandedValue=%d, timeOfOccurrence=%d]",
            statusCode, commandedValue, timeOfOccurrence
        );
    }

    public static class Serializer implements Dnp3Serializer<Group43Variation3> {

        @Override
        public ByteBuf encode(Group43Variation3 object, ByteBuf buffer)
            throws SerializationException {

            buffer.writeByte(object.getStatusCode());
            buffer.writeInt(object.getCommandedValue());
            // Writes the time least significant byte first, so 0x0102030405 goes out as 05 04 03
            // 02 01 00.
            for (int i = 0; i < 6; i++) {
                // The mask keeps one byte after the shift, so a negative time still yields values
                // from 0 to 255 for writeByte.
                int b = (int) (object.getTimeOfOccurrence() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }

            return buffer;
        }

        @Override
        public Group43Variation3 decode(DecodingContext context, ByteBuf buffer)
            throws SerializationException {

            short statusCode = buffer.readUnsignedByte();
            int commandedValue = buffer.readInt();
            // Comes after the 5 bytes of status and value, so the buffer sits at the 6 time bytes
            // that encode wrote last.
            long timeOfOccurrence = TimestampDecoder.readTimestamp(buffer);

            return new Group43Variation3(
                statusCode, commandedValue, timeOfOccurrence);
        }

    }

}
