package com.garvozo.dnp3.application;

import com.garvozo.dnp3.FunctionCode;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

/**
 * One fully reassembled response. Its data is the concatenation of every fragment body in arrival
 * order.
 */
public class Dnp3Response {

    private final FunctionCode functionCode;
    private final int internalIndications;
    private final ByteBuf responseData;

    /**
     * @param functionCode          the {@link FunctionCode} for the response.
     * @param internalIndications   two bytes of internal indication flags expressed as a bit set.
     * @param responseData          all data in the response excluding the application control, function code and IIN.
     */
    public Dnp3Response(FunctionCode functionCode, int internalIndications, ByteBuf responseData) {
        this.functionCode = functionCode;
        this.internalIndications = internalIndications;
        this.responseData = responseData;
    }

    public FunctionCode getFunctionCode() {
        return functionCode;
    }

    public int getInternalIndications() {
        return internalIndications;
    }

    public ByteBuf getResponseData() {
        return responseData;
    }

    @Override
    public String toString() {
        return "Dnp3Response{" +
                "functionCode=" + functionCode +
                ", internalIndications=" + internalIndications +
                ", responseData=" + ByteBufUtil.hexDump(responseData) +
                '}';
    }

}
