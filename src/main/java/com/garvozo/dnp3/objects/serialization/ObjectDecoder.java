package com.garvozo.dnp3.objects.serialization;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.garvozo.dnp3.PrefixType;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Dnp3ObjectHeader;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.Packed;
import com.garvozo.dnp3.objects.Singular;
import com.garvozo.dnp3.objects.header.AbstractCountRange;
import com.garvozo.dnp3.objects.header.AbstractIndexRange;

import io.netty.buffer.ByteBuf;

import java.util.List;

/**
 * Decodes the objects described within an Object Header.
 * <p>
 * Static utility-only class.
 */
public class ObjectDecoder {

  /**
   * Decode the object denoted by the supplied Object header.
   *
   * @param header the object header describing the object(s) located in the buffer.
   * @param buffer the buffer to read object data from.
   * @return a List of deserialized objects.
   * @throws SerializationException if problems occur during deserialization.
   */
  public static List<Dnp3ObjectContainer<?>> decode(Dnp3ObjectHeader header, ByteBuf buffer)
      throws SerializationException {
    // Containers are added in wire order.
    List<Dnp3ObjectContainer<?>> containers = Lists.newArrayList();
    DecodingContext context = new DecodingContext(header);
    // The serializer is looked up before the qualifier is checked, so an unregistered group or
    // variation throws even for a qualifier that would be rejected.
    Dnp3Serializer<?> delegate = getDelegate(header.getGroup(), header.getVariation());

    int group = header.getGroup();
    int variation = header.getVariation();
    int prefixAndRange = header.getQualifier();

    switch (prefixAndRange) {
      case 0x00: // format: packed, index: 1-byte
      case 0x01: // format: packed, index: 2-byte
      case 0x02: // format: packed, index: 4-byte
      case 0x03: // format: packed, virtual, index: 1-byte
      case 0x04: // format: packed, virtual, index: 2-byte
      case 0x05: {
        // format: packed, virtual, index:  4-byte

        // cast to index range
        AbstractIndexRange indexRange = (AbstractIndexRange) header.getRange();

        // The range is inclusive. For example, start 3 and stop 10 give 8 objects.
        int objectCount = (indexRange.getStopIndex() - indexRange.getStartIndex()) + 1;

        // Qualifiers 0x03 to 0x05 mark every resulting Indexed as virtual.
        boolean virtual = (prefixAndRange == 0x03 || prefixAndRange == 0x04 || prefixAndRange == 0x05);

        // Single-bit Flags are an exception.
        if ((group == 1 || group == 3 || group == 10) && variation == 1) {
          // A single decode call covers the whole range. The one resulting object is wrapped with
          // the start and stop indices.
          Dnp3Object object = delegate.decode(context, buffer);
          containers.add(new Packed<>(object, indexRange.getStartIndex(), indexRange.getStopIndex()));
        } else {
          // Objects are decoded back to back, and each call consumes exactly its own bytes. The
          // next index is start plus i.
          for (int i = 0; i < objectCount; i++) {
            int index = indexRange.getStartIndex() + i;
            Dnp3Object object = delegate.decode(context, buffer);
            containers.add(new Indexed<>(object, index, virtual));
          }
        }

      }
      break;
      case 0x06: // format: packed
        break;
      case 0x07:
      case 0x08:
      case 0x09:
      case 0x4B:
      case 0x5B:
      case 0x6B: {
        // format: count range, optionally with a size prefix per object

        // cast to count range
        AbstractCountRange countRange = (AbstractCountRange) header.getRange();

        int objectCount = countRange.getCount();
        for (int i = 0; i < objectCount; i++) {
          // Before every object, the size prefix is read into the shared context so the delegate
          // can use it. Prefix types other than SIZE_1, SIZE_2 and SIZE_4 read nothing.
          setSizePrefix(context, header.getPrefixType(), buffer);
          Dnp3Object object = delegate.decode(context, buffer);
          Singular<Dnp3Object> container = new Singular<>(object);
          containers.add(container);
        }
      }
      break;
      case 0x17:
      case 0x18:
      case 0x19:
      case 0x27:
      case 0x28:
      case 0x29:
      case 0x37:
      case 0x38:
      case 0x39: {
        // format: count range, each object prefixed with an index

        // cast to count range
        AbstractCountRange countRange = (AbstractCountRange) header.getRange();

        int objectCount = countRange.getCount();
        for (int i = 0; i < objectCount; i++) {
          // The index prefix comes before each object, so it must be read before the delegate
          // decodes.
          int index = readPrefixedIndex(header.getPrefixType(), buffer);
          Dnp3Object object = delegate.decode(context, buffer);
          Indexed<Dnp3Object> container = new Indexed<>(object, index, false);
          containers.add(container);
        }
      }
      break;
      default:
        String message = String.format(
            "illegal prefix/range combination: prefix=%s, range=%s",
            header.getPrefixType(),
            header.getRange().getRangeType()
        );
        throw new SerializationException(message);
    }

    return containers;
  }

  private static void setSizePrefix(DecodingContext context,
                                    PrefixType prefix,
                                    ByteBuf buffer) {

    // Every size is read unsigned. A 4-byte size above Integer.MAX_VALUE is clamped to 2147483647.
    switch (prefix) {
      case SIZE_1:
        context.setSizePrefix(buffer.readUnsignedByte());
        break;
      case SIZE_2:
        context.setSizePrefix(buffer.readUnsignedShort());
        break;
      case SIZE_4:
        context.setSizePrefix(Ints.saturatedCast(buffer.readUnsignedInt()));
        break;
      default:
        break;
    }

  }

  private static int readPrefixedIndex(PrefixType prefixType, ByteBuf buffer)
      throws SerializationException {

    switch (prefixType) {
      case INDEX_1:
        return buffer.readUnsignedByte();
      case INDEX_2:
        return buffer.readUnsignedShort();
      case INDEX_4:
        // Values above 2147483647 are clamped. For example, 0xFFFFFFFF becomes 2147483647.
        return Ints.saturatedCast(buffer.readUnsignedInt());
      default:
        // Prefix types that carry no index cannot be used with the index-prefixed qualifiers.
        throw new SerializationException("invalid prefix: " + prefixType);
    }

  }

  /**
   * Throws when nothing is registered for the pair, which includes an object class whose static
   * block has not run yet.
   */
  private static Dnp3Serializer<?> getDelegate(int group, int variation)
      throws SerializationException {
    return SerializerRegistry
        .getSerializer(group, variation)
        .orElseThrow(() -> {
          String message = String.format(
              "Serializer not found for g%sv%s",
              group,
              variation
          );
          return new SerializationException(message);
        });

  }

}
