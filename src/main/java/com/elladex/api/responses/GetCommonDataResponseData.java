/*
 * Holds a regulated-by string and a title, given to the constructor and read back by two getters;
 * there are no setters.
 */
package com.elladex.api.responses;

public class GetCommonDataResponseData implements IResponseData {

    private String regulatedBy;

    private String title;

    /** The regulation Type (Regulated By) */
    public String getRegulatedBy() {
        return regulatedBy;
    }

    public String getTitle(){ return title;}

    public GetCommonDataResponseData(String regulatedBy, String title) {
        this.regulatedBy = regulatedBy;
        this.title = title;
    }
}
