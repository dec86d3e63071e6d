/*
 * Holds the live channel reply; fill stores dataVersion and expireTimeStr through String.valueOf,
 * so a numeric expiry arrives as its decimal text.
 */
package com.request.result;

import java.io.Serializable;
import java.util.List;

/** The live channel list with its data version and expiry. */
public class GetLiveDataResultData implements Serializable {
    private String dataVersion;
    private String expireTimeStr;
    private List<Channel> channelList;

    public GetLiveDataResultData() {
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public String getExpireTimeStr() {
        return expireTimeStr;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }
}
