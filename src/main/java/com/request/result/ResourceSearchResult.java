package com.request.result;

import java.io.Serializable;
import java.util.List;

/** A page of programme search results and the total number found. */
public class ResourceSearchResult implements Serializable {
    private int totalSize;
    private List<AssetList> resourceList;

    public ResourceSearchResult() {
    }

    public int getTotalSize() {
        return totalSize;
    }

    public List<AssetList> getResourceList() {
        return resourceList;
    }
}
