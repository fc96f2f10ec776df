package com.huawei.hmf.tasks;

/** Plain stand-in (see Task). */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
