package com.garvozo.dnp3.objects.header;

import com.garvozo.dnp3.RangeType;

/**
 * Range with double-octet start and stop indices containing virtual data.
 */
public final class VirtualStartStopIndex2 extends AbstractIndexRange {

  public VirtualStartStopIndex2(int startIndex, int stopIndex) {
    // The index handling matches StartStopIndex2; only the RangeType differs.
    super(RangeType.START_STOP_VIRTUAL_INDEX_2, startIndex, stopIndex);
  }

}
