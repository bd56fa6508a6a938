/*
 * Reads the three counters of a paging object once, at construction, and only exposes them;
 * nothing changes them later, so a new reply page needs a new Paging.
 */
package com.tellelia.apps.activio.model;

import org.json.JSONObject;

/**
 * The "Paging" object of a DownloadExercise reply: {"PageNo":1,"PageSize":10,"PageCount":3,
 * "TotalRecordCount":25}. Missing keys read as 0.
 */
public class Paging {

    private int pageNo;
    private int pageCount;
    private int totalRecordCount;

    /**
     * paging must not be null, since the first optInt call would throw; a numeric string such as
     * "2" also reads as 2.
     */
    public Paging(JSONObject paging) {
        pageNo = paging.optInt("PageNo");
        pageCount = paging.optInt("PageCount");
        totalRecordCount = paging.optInt("TotalRecordCount");
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getTotalRecordCount() {
        return totalRecordCount;
    }
}
