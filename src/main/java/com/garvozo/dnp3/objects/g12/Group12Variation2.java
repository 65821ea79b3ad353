/*
 * Holds a group 12 variation 2 control record of five fields and serializes it as 11 bytes in a
 * fixed order: control code, count, on-time, off-time, status code. Byte fields take one octet and
 * the two times take four each. Decode reads the fields back in the same order encode writes them.
 * The static block registers the pair for group 12 variation 2 when the class is initialized.
 */
package com.garvozo.dnp3.objects.g12;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group12Variation2 implements Dnp3Object {

    public static final int GROUP = 12;
    public static final int VARIATION = 2;

    private final byte controlCode;
    private final byte count;
    /**
     * Kept as long because decode produces unsigned 32-bit values up to 4294967295, which an int
     * could only hold as a negative number.
     */
    private final long onTime;
    private final long offTime;
    private final byte statusCode;

    public Group12Variation2(byte controlCode, byte count, long onTime, long offTime, byte statusCode) {
        this.controlCode = controlCode;
        this.count = count;
        this.onTime = onTime;
        this.offTime = offTime;
        this.statusCode = statusCode;
    }

    public byte getControlCode() {
        return controlCode;
    }

    public byte getCount() {
        return count;
    }

    public long getOffTime() {
        return offTime;
    }

    public long getOnTime() {
        return onTime;
    }

    public byte getStatusCode() {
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

    public static class Serializer implements Dnp3Serializer<Group12Variation2> {

        @Override
        public ByteBuf encode(Group12Variation2 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getControlCode());
            buffer.writeByte(object.getCount());
            // Writes the low 32 bits of the long: on-time 4294967295 goes out as int -1, which is
            // the same four bytes, and decode reads it back as 4294967295; any higher bits are
            // dropped.
            buffer.writeInt((int) object.getOnTime());
            buffer.writeInt((int) object.getOffTime());
            buffer.writeByte(object.getStatusCode());
            return buffer;
        }

        @Override
        public Group12Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte controlCode = buffer.readByte();
            byte count = buffer.readByte();
            // Four bytes read unsigned into a long, so every on-time decodes as a non-negative
            // value.
            long onTime = buffer.readUnsignedInt();
            long offTime = buffer.readUnsignedInt();
            byte statusCode = buffer.readByte();

            return new Group12Variation2(controlCode, count, onTime, offTime, statusCode);
        }
    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

}
