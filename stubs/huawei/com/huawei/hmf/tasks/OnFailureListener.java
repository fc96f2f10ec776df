package com.huawei.hmf.tasks;

/** Plain stand-in (see Task). */
public interface OnFailureListener {
    void onFailure(Exception e);
}
