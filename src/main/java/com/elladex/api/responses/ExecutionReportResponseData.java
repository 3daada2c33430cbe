/*
 * Wraps the execution items from the "report" key, returned by getExecutionReport as the stored
 * list, or null.
 */
package com.elladex.api.responses;

import com.google.gson.annotations.SerializedName;
import com.elladex.models.ExecutionItem;

import java.util.ArrayList;

public class ExecutionReportResponseData implements IResponseData {

    @SerializedName("report")
    private ArrayList<ExecutionItem> mReport;

    public ArrayList<ExecutionItem> getExecutionReport() {
        return mReport;
    }
}
