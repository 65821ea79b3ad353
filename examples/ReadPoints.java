package examples;

import com.garvozo.dnp3.Dnp3;
import com.garvozo.dnp3.PrefixType;
import com.garvozo.dnp3.master.Dnp3Master;
import com.garvozo.dnp3.master.Dnp3MasterConfig;
import com.garvozo.dnp3.objects.Dnp3ObjectHeader;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g12.Group12Variation1;
import com.garvozo.dnp3.objects.header.Count1;
import com.garvozo.dnp3.points.AnalogInput;
import com.garvozo.dnp3.points.BinaryOutput;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reads analog inputs 0-3 and binary outputs 0-3 from an outstation, latches binary output 0 on
 * with a SELECT and OPERATE of one CROB, and disconnects.
 * <p>
 * Usage: ReadPoints [host] [port], by default 127.0.0.1 20000, outstation address 1024 and
 * master address 1.
 */
public class ReadPoints {

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        // A port argument that is not a decimal integer throws NumberFormatException here, before
        // any connection is tried.
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 20000;

        try {
            run(host, port).forEach(System.out::println);
        } finally {
            Dnp3.releaseSharedResources();
        }
    }

    public static List<String> run(String host, int port) throws Exception {
        Dnp3MasterConfig config = new Dnp3MasterConfig.Builder(host)
            .setPort(port)
            .setDestinationAddress(1024)
            .setSourceAddress(1)
            .build();

        Dnp3Master master = new Dnp3Master(config);
        // connect runs before the try, so disconnect is attempted only once a connection has
        // succeeded.
        master.connect().get();

        List<String> lines = new ArrayList<>();
        try {
            for (AnalogInput input : master.readAnalogInputs(0, 3).get(10, TimeUnit.SECONDS)) {
                lines.add("analog input " + input.getPointIndex() + " = " + input.getPointValue() + " " + input.getFlags());
            }
            for (BinaryOutput output : master.readBinaryOutputs(0, 3).get(10, TimeUnit.SECONDS)) {
                lines.add("binary output " + output.getPointIndex() + " = " + output.getPointValue() + " " + output.getFlags());
            }

            // Control code 0x03 is LATCH_ON, once, with no on or off time.
            Group12Variation1 latchOn = new Group12Variation1((byte) 0x03, (byte) 1, 0, 0, (byte) 0);
            // The header carries a count of 1 with one-octet index prefixes, which matches the
            // single indexed object sent below.
            Dnp3ObjectHeader header = new Dnp3ObjectHeader(12, 1, PrefixType.INDEX_1, new Count1(1));
            // Headers and objects are parallel lists: the one header pairs with the one inner
            // list, whose object targets index 0. A timeout skips the read-back but not the
            // disconnect.
            master.selectAndOperate(List.of(header), List.of(List.of(new Indexed<>(latchOn, 0)))).get(10, TimeUnit.SECONDS);
            for (BinaryOutput output : master.readBinaryOutputs(0, 0).get(10, TimeUnit.SECONDS)) {
                lines.add("after select and operate: binary output " + output.getPointIndex() + " = " + output.getPointValue());
            }
        } finally {
            master.disconnect().get();
        }
        return lines;
    }

}
