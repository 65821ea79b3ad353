/*
 * Decodes a group 120, variation 4 object whose body is one unsigned 16-bit user number into an
 * immutable value. The nested serializer implements decode only, and the static block registers it
 * under group 120, variation 4 once the class is initialized.
 */
package com.garvozo.dnp3.objects.g120;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group120Variation4 implements Dnp3Object {
    public static final int GROUP = 120;
    public static final int VARIATION = 4;

    private final int userNumber;

    public Group120Variation4(int userNumber) {
        this.userNumber = userNumber;
    }

    public int getUserNumber() {
        return userNumber;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer extends DecodeOnlySerializer<Group120Variation4> {
        @Override
        public Group120Variation4 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Consumes two bytes in the buffer's byte order, giving 0 to 65535. With fewer than
            // two readable bytes, Netty throws IndexOutOfBoundsException.
            int userNumber = buffer.readUnsignedShort();

            return new Group120Variation4(userNumber);
        }
    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}
