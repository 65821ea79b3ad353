package com.garvozo.dnp3.objects.header;

import com.garvozo.dnp3.RangeType;

/**
 * Range with single-octet start and stop indices.
 */
public final class StartStopIndex1 extends AbstractIndexRange {

  public StartStopIndex1(int startIndex, int stopIndex) {
    // DecodingContext derives stop minus start plus one points, so 3..7 gives 5.
    super(RangeType.START_STOP_INDEX_1, startIndex, stopIndex);
  }

}
