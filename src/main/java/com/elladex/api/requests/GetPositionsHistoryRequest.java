/*
 * Requests position history between two dates via v1/account/getPositionsHistory, one page at a
 * time; the Date fields go to Gson as Date objects, so their JSON form follows the serializer's
 * date format.
 */
package com.elladex.api.requests;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GetPositionsHistoryRequest extends ConnectorRequest {

    @SerializedName("data")
    private LocalData mData = new LocalData();

    public GetPositionsHistoryRequest(Date from, Date to) {
        // Defaults to 25 items per page and page index 0.
        this(from, to, 25, 0);
    }

    public GetPositionsHistoryRequest(Date from, Date to, int itemsPerPage, int pageIndex) {
		super("v1/account/getPositionsHistory");
		mData.mFrom = from;
		mData.mTo = to;
		mData.mItemsPerPage = itemsPerPage;
		mData.mPageIndex = pageIndex;
	}
	
	private class LocalData {
		@SerializedName("from")
		private Date mFrom;

		@SerializedName("to")
		private Date mTo;

		@SerializedName("itemsPerPage")
		private int mItemsPerPage;

		@SerializedName("pageIndex")
		private int mPageIndex;
	}
}
