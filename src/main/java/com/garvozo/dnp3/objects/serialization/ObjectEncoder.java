package com.garvozo.dnp3.objects.serialization;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.PrefixType;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectHeader;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.Packed;

import io.netty.buffer.ByteBuf;

import java.util.List;

/**
 * Encodes the <code>Dnp3Object</code>s described by the supplied header.
 * <p>
 * Static utility-only class.
 */
public class ObjectEncoder {

  /**
   * Encodes a Dnp3 object to the provided buffer.
   *
   * @param header       the header controlling how the object is encoded.
   * @param object       the object to be encoded.
   * @param buffer       the buffer to encode the object into.
   * @param <T>          the class of the object to be encoded.
   * @throws SerializationException raised if any problems occur during encoding.
   */
  public static <T extends Dnp3Object> void encode(Dnp3ObjectHeader header, T object, ByteBuf buffer) throws SerializationException {
    // A single object goes through the list path, so it gets the same prefix handling.
    ObjectEncoder.encode(header, Lists.newArrayList(object), buffer);
  }

  /**
   * Encodes a collection of objects using the delegate specified in the Object header.
   * @param header the header controlling how the objects are encoded.
   * @param objects the objects to be encoded.
   * @param buffer the buffer to encode the objects into.
   * @param <T> the class of the objects to be encoded.
   * @throws SerializationException raised if any problems occur during encoding.
   */
  public static <T extends Dnp3Object> void encode(Dnp3ObjectHeader header, List<T> objects, ByteBuf buffer) throws SerializationException {
    // Throws before anything is written if no serializer is registered.
    Dnp3Serializer<T> delegate = getDelegate(header.getGroup(), header.getVariation());

    for (T object : objects) {
      switch (header.getPrefixType()) {
        case SIZE_1: {
          // A placeholder is reserved first, because the size is only known after encoding. Its
          // position is remembered so it can be filled in later.
          int sizeIndex = buffer.writerIndex();
          buffer.writeZero(1);

          int indexBeforeWrite = buffer.writerIndex();
          delegate.encode(object, buffer);
          int indexAfterWrite = buffer.writerIndex();

          // The size counts only the object's bytes, not the prefix.
          int objectSize = indexAfterWrite - indexBeforeWrite;

          buffer.writerIndex(sizeIndex);
          // Only the low 8 bits are written. For example, a 300-byte object gets a prefix of 44.
          buffer.writeByte(objectSize);
          // The writer index is moved back past the object so that the next write appends after
          // it.
          buffer.writerIndex(indexAfterWrite);
        }
        break;
        case SIZE_2: {
          int sizeIndex = buffer.writerIndex();
          buffer.writeZero(2);

          int indexBeforeWrite = buffer.writerIndex();
          delegate.encode(object, buffer);
          int indexAfterWrite = buffer.writerIndex();

          int objectSize = indexAfterWrite - indexBeforeWrite;

          buffer.writerIndex(sizeIndex);
          // Only the low 16 bits of the size are written.
          buffer.writeShort(objectSize);
          buffer.writerIndex(indexAfterWrite);
        }
        break;
        case SIZE_4: {
          int sizeIndex = buffer.writerIndex();
          buffer.writeZero(4);

          int indexBeforeWrite = buffer.writerIndex();
          delegate.encode(object, buffer);
          int indexAfterWrite = buffer.writerIndex();

          int objectSize = indexAfterWrite - indexBeforeWrite;

          buffer.writerIndex(sizeIndex);
          // A 4-byte prefix holds any int size.
          buffer.writeInt(objectSize);
          buffer.writerIndex(indexAfterWrite);
        }
        break;
        case PACKED_NO_INDEX: {
          // With no prefix, objects are written back to back.
          delegate.encode(object, buffer);
        }
        break;
      }
    }
  }

  /**
   * Encodes a collection of objects to the supplied buffer in a packed format.
   * @param header the header controlling how the objects are encoded.
   * @param objects the objects to be encoded.
   * @param buffer the buffer to encode the objects into.
   * @param <T> the class of the objects to be encoded.
   * @throws SerializationException raised if any problems occur during encoding.
   */
  public static <T extends Dnp3Object> void encodePacked(Dnp3ObjectHeader header, List<Packed<T>> objects, ByteBuf buffer) throws SerializationException {
    // This check runs only when assertions are enabled.
    assert header.getPrefixType() == PrefixType.PACKED_NO_INDEX;
    // Variation 0 writes nothing and does not need a registered serializer.
    if (header.getVariation() == 0) {
      return;
    }
    Dnp3Serializer<T> delegate = getDelegate(header.getGroup(), header.getVariation());

    for (Packed<T> packed : objects) {
      // Only each object's bytes are written. The start and stop indices held by Packed are not
      // written here.
      delegate.encode(packed.getObject(), buffer);
    }
  }

  /**
   * Encodes a collection of indexed objects to the supplied buffer.
   * @param header the header controlling how the objects are encoded.
   * @param objects the objects to be encoded.
   * @param buffer the buffer to encode the objects into.
   * @param <T> the class of the objects to be encoded.
   * @throws SerializationException raised if any problems occur during encoding.
   */
  public static <T extends Dnp3Object> void encodeIndexed(Dnp3ObjectHeader header, List<Indexed<T>> objects, ByteBuf buffer) throws SerializationException {
    DecodingContext context = new DecodingContext(header);
    Dnp3Serializer<T> delegate = getDelegate(header.getGroup(), header.getVariation());

    for (Indexed<T> indexed : objects) {
      int index = indexed.getIndex();

      switch (header.getPrefixType()) {
        case INDEX_1:
          // Only the low 8 bits of the index are written. For example, 256 is written as 0.
          buffer.writeByte(index);
          context.setIndexPrefix(index);
          break;
        case INDEX_2:
          // Only the low 16 bits of the index are written.
          buffer.writeShort(index);
          context.setIndexPrefix(index);
          break;
        case INDEX_4:
          buffer.writeInt(index);
          context.setIndexPrefix(index);
          break;
      }

      // The object follows its index prefix, which is the order readPrefixedIndex expects when
      // decoding.
      delegate.encode(indexed.getObject(), buffer);
    }
  }

  /**
   * Throws when nothing is registered for the pair.
   */
  private static <T extends Dnp3Object> Dnp3Serializer<T> getDelegate(int group, int variation) throws SerializationException {
    return SerializerRegistry
        .<T>getSerializer(group, variation)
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
