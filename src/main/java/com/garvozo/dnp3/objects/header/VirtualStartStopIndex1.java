package com.garvozo.dnp3.objects.header;

import com.garvozo.dnp3.RangeType;

/**
 * Range with single-octet start and stop indices containing virtual data.
 */
public final class VirtualStartStopIndex1 extends AbstractIndexRange {

  public VirtualStartStopIndex1(int startIndex, int stopIndex) {
    // The index handling matches StartStopIndex1; only the RangeType differs.
    super(RangeType.START_STOP_VIRTUAL_INDEX_1, startIndex, stopIndex);
  }

}
