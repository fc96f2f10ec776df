package com.fennomex.camera.lite.store;

import org.json.JSONException;
import org.json.JSONObject;

/** Fills the base_info object that every store request carries. */
public interface StoreListener {
    void getCommonNetHeader(JSONObject baseInfo) throws JSONException;
}
