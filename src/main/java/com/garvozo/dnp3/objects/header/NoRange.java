package com.garvozo.dnp3.objects.header;

import com.garvozo.dnp3.RangeType;

/**
 * Use this Range for Object Headers that have no corresponding Range references.
 */
public final class NoRange extends AbstractRange {

  /**
   * Shared instance. DecodingContext's count and index getters throw for it.
   */
  public static final NoRange INSTANCE = new NoRange();

  public NoRange() {
    super(RangeType.NO_RANGE);
  }
}
