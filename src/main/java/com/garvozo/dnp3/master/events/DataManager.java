/*
 * Decodes a buffer of DNP3 application objects header by header and passes the decoded points to
 * registered listeners. decodeAll reads headers until nothing is readable, and decodeObject
 * decodes the objects after each header, picks a point decoder by group number and calls each
 * listener with the result. A TimeContext created per buffer carries the time from a group 51
 * common time object to the decoders of headers that follow it. Serialization errors are logged
 * rather than thrown, and group 13 and 43 command events are decoded without reaching listeners.
 */
package com.garvozo.dnp3.master.events;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.master.points.AnalogInputEventDecoder;
import com.garvozo.dnp3.master.points.AnalogOutputCommandEventDecoder;
import com.garvozo.dnp3.master.points.AnalogOutputEventDecoder;
import com.garvozo.dnp3.master.points.BinaryOutputCommandEventDecoder;
import com.garvozo.dnp3.master.points.BinaryOutputEventDecoder;
import com.garvozo.dnp3.master.points.CounterEventDecoder;
import com.garvozo.dnp3.master.points.DoubleBitBinaryInputEventDecoder;
import com.garvozo.dnp3.master.points.FrozenAnalogInputEventDecoder;
import com.garvozo.dnp3.master.points.FrozenCounterEventDecoder;
import com.garvozo.dnp3.master.points.OctetStringEventDecoder;
import com.garvozo.dnp3.master.points.SingleBitBinaryInputEventDecoder;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Dnp3ObjectHeader;
import com.garvozo.dnp3.objects.Singular;
import com.garvozo.dnp3.objects.g51.Group51Variation1;
import com.garvozo.dnp3.objects.g51.Group51Variation2;
import com.garvozo.dnp3.objects.serialization.ObjectDecoder;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.points.AnalogInput;
import com.garvozo.dnp3.points.AnalogOutput;
import com.garvozo.dnp3.points.BinaryOutput;
import com.garvozo.dnp3.points.Counter;
import com.garvozo.dnp3.points.DoubleBitBinaryInput;
import com.garvozo.dnp3.points.FrozenAnalogInput;
import com.garvozo.dnp3.points.FrozenCounter;
import com.garvozo.dnp3.points.OctetString;
import com.garvozo.dnp3.points.Point;
import com.garvozo.dnp3.points.SingleBitBinaryInput;

import io.netty.buffer.ByteBuf;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataManager {

    private final Logger logger = LoggerFactory.getLogger("dnp3.Master.Events.DataManager");

    /**
     * Listeners are called in registration order; duplicates are kept, so a listener added twice
     * is called twice, and removeListener drops only the first occurrence.
     */
    private List<DataListener> listeners = Lists.newArrayList();

    /**
     * Header decoding sits outside decodeObject's catch, so anything it throws leaves this method
     * and stops the remaining headers.
     */
    public void decodeAll(ByteBuf buffer) {
        // A fresh context per buffer, so a common time object from one buffer never applies to
        // another.
        TimeContext timeContext = TimeContext.empty();

        while (buffer.readableBytes() > 0) {
            Dnp3ObjectHeader header = Dnp3ObjectHeader.decode(buffer);

            decodeObject(header, buffer, timeContext);
        }
    }

    private void decodeObject(
        Dnp3ObjectHeader header,
        ByteBuf buffer,
        TimeContext timeContext
    ) {

        // A SerializationException from the object decoder or a point decoder skips only this
        // header; the loop then continues from wherever the reader index was left.
        try {
            List<Dnp3ObjectContainer<?>> containers = ObjectDecoder.decode(header, buffer);

            int group = header.getGroup();

            logger.trace("Decoding unsolicited response: g{}v{}.", group, header.getVariation());

            switch (group) {

                // Every listener gets the same list instance, so a listener that modifies it
                // changes what later listeners see; log runs once per listener, so the trace line
                // repeats per listener and is absent when none are registered.
                case 2: {
                    List<SingleBitBinaryInput> singleBit = new SingleBitBinaryInputEventDecoder()
                        .decode(containers, timeContext);
                    listeners.forEach(l -> l.handleSingleBitBinaryInputEvent(header, log(singleBit)));

                    break;
                }
                case 4: {
                    List<DoubleBitBinaryInput> doubleBit = new DoubleBitBinaryInputEventDecoder()
                        .decode(containers, timeContext);
                    listeners.forEach(l -> l.handleDoubleBitBinaryInputEvent(header, log(doubleBit)));

                    break;
                }
                case 11: {
                    List<BinaryOutput> binary = new BinaryOutputEventDecoder().decode(containers, timeContext);
                    listeners.forEach(l -> l.handleBinaryOutputEvent(header, log(binary)));

                    break;
                }
                case 13: {
                    // Only the side effects of decoding happen here, with this class's logger
                    // passed in; the result is discarded.
                    new BinaryOutputCommandEventDecoder(logger).decode(containers, timeContext);

                    break;
                }
                case 22: {
                    List<Counter> counters = new CounterEventDecoder().decode(containers, timeContext);
                    listeners.forEach(l -> l.handleCounterEvent(header, log(counters)));

                    break;
                }
                case 23: {
                    List<FrozenCounter> frozenCounters = new FrozenCounterEventDecoder().decode(containers, timeContext);
                    listeners.forEach(l -> l.handleFrozenCounterEvent(header, log(frozenCounters)));

                    break;
                }
                case 32: {
                    List<AnalogInput> aInput = new AnalogInputEventDecoder().decode(containers, timeContext);
                    listeners.forEach(l -> l.handleAnalogInputEvent(header, log(aInput)));

                    break;
                }
                case 33: {
                    List<FrozenAnalogInput> frozenAnalog = new FrozenAnalogInputEventDecoder().decode(containers, timeContext);
                    listeners.forEach(l -> l.handleFrozenAnalogInputEvent(header, log(frozenAnalog)));

                    break;
                }
                case 42: {
                    List<AnalogOutput> aOutput = new AnalogOutputEventDecoder().decode(containers, timeContext);
                    listeners.forEach(l -> l.handleAnalogOutputEvent(header, log(aOutput)));

                    break;
                }
                case 43: {
                    // Same as group 13: decoded with this logger, result dropped, no listener
                    // call.
                    new AnalogOutputCommandEventDecoder(logger).decode(containers, timeContext);

                    break;
                }
                // If the time object cannot be read, getAbsoluteTime returns -1, which TimeContext
                // reports as empty, clearing any time set by an earlier group 51 header.
                case 51: {
                    // Common time object: later headers in this buffer are decoded against it.
                    timeContext.setAbsoluteTime(getAbsoluteTime(containers));

                    break;
                }
                case 111: {
                    List<OctetString> octet = new OctetStringEventDecoder().decode(containers, timeContext);
                    listeners.forEach(l -> l.handleOctetStringEvent(header, log(octet)));

                    break;
                }

                // The object decoder already ran for this header before the switch, so an unknown
                // group is only logged and decoding moves on to the next header.
                default:
                    logger.error(
                        "Error decoding unsolicited response: Unexpected g{}v{}.",
                        header.getGroup(),
                        header.getVariation()
                    );
            }

        }
        catch (SerializationException e) {
            logger.error("Error decoding unsolicited response: ", e);
        }
    }


    /**
     * Returns the same list unchanged so it can wrap the listener argument inline.
     */
    private <T extends Point<?>> List<T> log(List<T> points) {
        logger.trace("Decoded {} points from unsolicited response.", points.size());
        return points;
    }

    /**
     * Reads only the first container, which must be a Singular holding variation 1 or 2; an empty
     * list, a failed cast or another variation is logged and yields -1, meaning no time.
     */
    private long getAbsoluteTime(List<Dnp3ObjectContainer<?>> containers) {
        try {
            Singular singular = (Singular) containers.get(0);
            Dnp3Object object = singular.getObject();
            int variation = object.getVariation();

            if (variation == 1) {
                return ((Group51Variation1) object).getAbsoluteTime();
            } else if (variation == 2) {
                return ((Group51Variation2) object).getAbsoluteTime();
            } else {
                logger.error("Error decoding Common Time Object: Unexpected variation {}.", variation);
            }
        } catch (Exception e) {
            logger.error("Error decoding Common Time Object: ", e);
        }

        return -1;
    }

    public void addListener(DataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DataListener listener) {
        listeners.remove(listener);
    }

}
