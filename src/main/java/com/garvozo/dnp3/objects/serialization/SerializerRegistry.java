package com.garvozo.dnp3.objects.serialization;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.reflect.ClassPath;
import com.garvozo.dnp3.objects.Dnp3Object;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry mapping <code>Dnp3Serializers</code> with a (group, variation) pair.
 * <p>
 * Static utility-only class.
 */
public class SerializerRegistry {

  /**
   * This must be declared before the static block. Object classes call registerSerializer during
   * that block, and a null map would fail there. Concurrent because registration runs from class
   * initializers; a later registration for the same key replaces the earlier one.
   */
  private static final Map<Integer, Dnp3Serializer<?>> SERIALIZER_MAP = Maps.newConcurrentMap();

  /**
   * Manages registration of the <code>Dnp3Serializers</code>.
   */
  static {
    Logger logger = LoggerFactory.getLogger("dnp3.Core.Serialization.Registry");
    try {
      ClassLoader classLoader = SerializerRegistry.class.getClassLoader();
      ClassPath classPath = ClassPath.from(classLoader);

      // Nested Serializer classes are not listed here. They are reached through their top-level
      // object class.
      ImmutableSet<ClassPath.ClassInfo> serializers =
          classPath.getTopLevelClassesRecursive(Dnp3Object.class.getPackage().getName());

      // initializing each object class runs its static block, which registers its serializer
      serializers.forEach(classInfo -> {
        // Loading alone does not run static initializers; the forName call with initialize true
        // does.
        Class<?> clazz = classInfo.load();
        try {
          Class.forName(clazz.getName(), true, classLoader);
        } catch (Exception e) {
          // A failing class is logged and skipped, and its group and variation stay unregistered.
          logger.error("Error loading class: {}", clazz, e);
        }
      });

    } catch (IOException e) {
      // If the class path cannot be read, the registry stays empty and every lookup returns empty.
      logger.error("Error loading class path.", e);
    }
  }

  /**
   * Registers the <code>Dnp3Serializer</code>.
   *
   * @param serializer the serializer to register.
   * @param group      the DNP3 object group number.
   * @param variation  the DNP3 object variation number.
   */
  public static void registerSerializer(Dnp3Serializer<?> serializer, int group, int variation) {
    SERIALIZER_MAP.put(key(group, variation), serializer);
  }

  /**
   * @param group     the DNP3 object group number.
   * @param variation the DNP3 object variation number.
   * @param <T>       the class of object to be de/encoded.
   * @return an Optional <code>Dnp3Serializer</code> instance for the group/variation pair.
   */
  public static <T extends Dnp3Object> Optional<Dnp3Serializer<T>> getSerializer(int group, int variation) {
    // Unchecked: if the caller's T differs from the registered type, a ClassCastException appears
    // later at use.
    @SuppressWarnings("unchecked")
    Dnp3Serializer<T> serializer = (Dnp3Serializer<T>) SERIALIZER_MAP.get(key(group, variation));
    return Optional.ofNullable(serializer);
  }

  private static int key(int group, int variation) {
    // Group goes in the high byte and variation in the low byte: 88 and 1 give 0x5801 (22529).
    // Each must fit in 0..255 or keys collide.
    return (((group << 8) | variation) & 0xFFFF);
  }

}
