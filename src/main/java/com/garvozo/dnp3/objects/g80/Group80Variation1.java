/*
 * Packs one boolean per point into octets, least significant bit first, and unpacks them again.
 * Loading the class runs the static block, which registers the nested serializer for group 80
 * variation 1. Decoding takes its point count and indices from the header range through the
 * context, so the header must carry a start/stop index range.
 */
package com.garvozo.dnp3.objects.g80;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group80Variation1 implements Dnp3Object {

  public static final int GROUP = 80;
  public static final int VARIATION = 1;

  static {
    SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
  }

  private final boolean[] indications;

  public Group80Variation1(boolean[] indications) {
    this.indications = indications;
  }

  public boolean[] getIndications() {
    return indications;
  }

  @Override
  public int getGroup() {
    return GROUP;
  }

  @Override
  public int getVariation() {
    return VARIATION;
  }

  public static class Serializer implements Dnp3Serializer<Group80Variation1> {

    @Override
    public ByteBuf encode(Group80Variation1 object, ByteBuf buffer) throws SerializationException {
      boolean[] indications = object.getIndications();
      int pointCount = indications.length;

      // The octet count rounds up: 10 points give 10/8 = 1, plus one for the remainder, so 2
      // octets.
      int octetCount = pointCount / 8;
      if (pointCount % 8 != 0) octetCount++;

      for (int i = 0; i < octetCount; i++) {
        byte octet = 0;
        int offset = 8 * i;
        for (int j = 0; j < 8; j++) {
          int index = j + offset;
          if (index < pointCount && indications[index]) {
            // Point 8*i+j sits in bit j of octet i. With 10 points, points 8 and 9 are bits 0 and
            // 1 of the second octet, and bits 2 to 7 stay zero.
            octet |= (1 << j);
          }
        }
        buffer.writeByte(octet);
      }
      return buffer;
    }

    @Override
    public Group80Variation1 decode(DecodingContext context, ByteBuf buffer)
        throws SerializationException {

      int pointCount = context.getPointCount();

      int octetCount = pointCount / 8;
      if (pointCount % 8 != 0) octetCount++;

      // This check runs before any read, so a short buffer fails with SerializationException and
      // the buffer is left unread.
      if (octetCount > buffer.readableBytes()) {
        throw new SerializationException(
            "not enough data for " + pointCount + " points: readableBytes=" + buffer.readableBytes());
      }

      boolean[] indications = new boolean[pointCount];
      int startIndex = context.getStartIndex();
      int stopIndex = context.getStopIndex();
      int currentIndex = context.getStartIndex();

      for (int i = 0; i < octetCount; i++) {
        byte octet = buffer.readByte();
        // Stopping at stopIndex skips the padding bits in the last octet and keeps the array slot
        // below pointCount.
        for (int j = 0; j < 8 && currentIndex <= stopIndex; j++, currentIndex++) {
          indications[currentIndex - startIndex] = (octet >> j & 1) == 1;
        }
      }

      return new Group80Variation1(indications);
    }

  }

}
