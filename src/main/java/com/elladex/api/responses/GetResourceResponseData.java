package com.elladex.api.responses;

import org.json.JSONObject;

/**
 * The raw resources JSON of v1/content/getResources (remote key to text), kept as an org.json
 * object for ResourceManager to walk.
 */
public class GetResourceResponseData implements IResponseData {

    private JSONObject mJsonObject;

    public JSONObject getJsonObject() {
        return mJsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.mJsonObject = jsonObject;
    }
}
