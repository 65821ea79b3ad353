/*
 * Receives the points DataManager decodes, one method per point type, each call carrying the
 * object header the points came from and the list decoded for it. DataManager calls these for
 * groups 2, 4, 11, 22, 23, 32, 33, 42 and 111, once per header for each registered listener.
 */
package com.garvozo.dnp3.master.events;

import com.garvozo.dnp3.objects.Dnp3ObjectHeader;
import com.garvozo.dnp3.points.AnalogInput;
import com.garvozo.dnp3.points.AnalogOutput;
import com.garvozo.dnp3.points.BinaryOutput;
import com.garvozo.dnp3.points.Counter;
import com.garvozo.dnp3.points.DoubleBitBinaryInput;
import com.garvozo.dnp3.points.FrozenAnalogInput;
import com.garvozo.dnp3.points.FrozenCounter;
import com.garvozo.dnp3.points.OctetString;
import com.garvozo.dnp3.points.SingleBitBinaryInput;

import java.util.List;

public interface DataListener {

    void handleAnalogInputEvent(Dnp3ObjectHeader objectHeader, List<AnalogInput> points);

    void handleFrozenAnalogInputEvent(Dnp3ObjectHeader objectHeader, List<FrozenAnalogInput> points);

    void handleAnalogOutputEvent(Dnp3ObjectHeader objectHeader, List<AnalogOutput> points);

    /**
     * Groups 13 and 43 are decoded by DataManager but never reach any method here.
     */
    void handleBinaryOutputEvent(Dnp3ObjectHeader objectHeader, List<BinaryOutput> points);

    void handleCounterEvent(Dnp3ObjectHeader objectHeader, List<Counter> points);

    void handleFrozenCounterEvent(Dnp3ObjectHeader objectHeader, List<FrozenCounter> points);

    void handleSingleBitBinaryInputEvent(Dnp3ObjectHeader objectHeader, List<SingleBitBinaryInput> points);

    void handleDoubleBitBinaryInputEvent(Dnp3ObjectHeader objectHeader, List<DoubleBitBinaryInput> points);

    void handleOctetStringEvent(Dnp3ObjectHeader objectHeader, List<OctetString> points);

}
