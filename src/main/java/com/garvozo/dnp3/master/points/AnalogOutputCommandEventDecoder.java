/*
 * Logs each indexed container's object through the injected logger and always returns an empty
 * list, so it produces no points.
 */
package com.garvozo.dnp3.master.points;

import com.garvozo.dnp3.master.events.TimeContext;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.points.Point;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

public class AnalogOutputCommandEventDecoder extends EventDecoder<Point<?>> {

    private final Logger logger;

    public AnalogOutputCommandEventDecoder(Logger logger) {
        this.logger = logger;
    }

    @Override
    public List<Point<?>> decode(List<Dnp3ObjectContainer<?>> containers, TimeContext timeContext) {
        // Non-indexed containers are passed over without a log line.
        for (Dnp3ObjectContainer<?> container : containers) {
            if (container.getContainerType() == Dnp3ObjectContainer.ContainerType.INDEXED) {
                Indexed<Dnp3Object> indexed = (Indexed) container;

                // The object is concatenated into the message, so its toString decides what is
                // logged.
                logger.info("Decoded analog output command: " + indexed.getObject());
            }
        }

        // The list is empty whatever the input holds, including when containers is empty.
        return Collections.emptyList();
    }

}
