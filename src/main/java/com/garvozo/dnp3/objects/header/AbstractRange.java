package com.garvozo.dnp3.objects.header;

import com.garvozo.dnp3.RangeType;

/**
 * Base class for Range references.
 * <p>
 * See:
 * <ul>
 * <li>{@link AbstractCountRange}</li>
 * <li>{@link AbstractIndexRange}</li>
 * <li>{@link NoRange}</li>
 * </ul>
 */
public abstract class AbstractRange {

  private final RangeType rangeType;

  /**
   * DecodingContext picks count or index accessors by subclass, not by this RangeType.
   */
  public AbstractRange(RangeType rangeType) {
    this.rangeType = rangeType;
  }

  public RangeType getRangeType() {
    return rangeType;
  }

}
