package com.garvozo.dnp3.objects.header;

import com.garvozo.dnp3.RangeType;

/**
 * Range with quad-octet start and stop indices.
 */
public final class StartStopIndex4 extends AbstractIndexRange {

  public StartStopIndex4(int startIndex, int stopIndex) {
    // The point count is computed in long, so the full int index span cannot overflow.
    super(RangeType.START_STOP_INDEX_4, startIndex, stopIndex);
  }

}
