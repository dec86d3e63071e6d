package com.request.result;

import java.io.Serializable;

/** The portal's answer to a live channel request: its return code and data. */
public class GetLiveDataResult implements Serializable {
    private String returnCode;
    private GetLiveDataResultData data;

    public GetLiveDataResult() {
    }

    public String getReturnCode() {
        return returnCode;
    }

    public GetLiveDataResultData getData() {
        return data;
    }
}
