/*
 * Handles frames from a primary station once the link has been reset, deciding for each primary
 * function whether to acknowledge, report link status or deliver the frame upward. It decodes the
 * control value with Control and compares the frame count bit with the station's expected bit.
 * Every path returns this same state.
 */
package com.garvozo.dnp3.datalink.fsm.secondary;

import com.garvozo.dnp3.datalink.DataLinkContext;
import com.garvozo.dnp3.datalink.DataLinkFrame;
import com.garvozo.dnp3.datalink.PrimaryFunction;
import com.garvozo.dnp3.datalink.SecondaryFunction;
import com.garvozo.dnp3.datalink.SecondaryStation;
import com.garvozo.dnp3.datalink.util.Control;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Idle extends SecondaryState {
    private static final Logger logger = LoggerFactory.getLogger("dnp3.Codec.DataLink.Secondary.State.Idle");
    public Idle(DataLinkContext ctx) { super(ctx); }

    @Override
    public SecondaryState onFrameReceived(DataLinkFrame frame) {
        logger.trace("Received frame.");
        SecondaryStation station = context.secondaryStation();

        int control = frame.getControl();
        PrimaryFunction function = Control.getPrimaryFunction(control);
        boolean frameCountValid = Control.getFrameCountValidBit(control);
        // True when the frame's count bit equals the one the station expects next, for example
        // expected set and FCB 1.
        boolean expectedMatch = Control.getFrameCountBit(control) == station.isExpectedFrameCountBitSet();

        // Delivery is cleared first, so a frame is passed up only when a case below sets it back
        // to true.
        station.sendIncomingFrameToAppLayer(false);

        logger.trace("Handling function {}. Frame count valid: {}. Expected match: {}.", function, frameCountValid, expectedMatch);

        switch(function) {
            case ResetLinkStates:

                // if reset link states received,
                // send an ack if the frame count valid bit is not set.
                boolean shouldRespond = !frameCountValid;

                if (shouldRespond) {
                    station.setExpectedFrameCountBitSet(true);
                    station.transmit(SecondaryFunction.Ack);
                }

                break;
            case TestLinkStates:

                // Acknowledged only when the count bit matches, and the expected bit is then
                // flipped, so the next test must carry the other value.
                boolean shouldAck = frameCountValid && expectedMatch;

                if (shouldAck) {
                    station.toggleExpectedFrameCountBit();
                    station.transmit(SecondaryFunction.Ack);
                }

                break;
            case ConfirmedUserData:
                // A matching count bit flips the expectation and delivers the data, while a
                // mismatch is still acknowledged but not delivered. For example, with expected 1 a
                // frame with FCB 1 is delivered and the expectation becomes 0, so a resend with
                // FCB 1 gets only an Ack.
                if (frameCountValid) {
                    if (expectedMatch) {
                        station.toggleExpectedFrameCountBit();
                        station.sendIncomingFrameToAppLayer(true);
                    }

                    station.transmit(SecondaryFunction.Ack);
                }

                break;
            case UnconfirmedUserData:
                if (!frameCountValid) {
                    station.sendIncomingFrameToAppLayer(true);
                }
                break;

            case RequestLinkStatus:
                if (!frameCountValid) {
                    station.transmit(SecondaryFunction.LinkStatus);
                }
                break;

            // all other functions are ignored.
            default: break;
        }

        //  no state change.
        return this;
    }
}
