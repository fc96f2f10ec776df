/*
 * Plain data holder for a category, class and topic selection; ContentHolder keeps at most one at
 * a time.
 */
package com.fennomex.camera.lite.business;

public class SquareBundle {
    /**
     * Stays -1 until a caller assigns it; toString leaves out both this field and order.
     */
    public long timestamp = -1;
    public int categoryType;
    public int oneClassId;
    public int twoClassId;
    public int topicId;
    public String topicName;
    public int order;

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "SquareBundleBean{" +
                "categoryType=" + categoryType +
                ", oneClassID=" + oneClassId +
                ", twoClassID=" + twoClassId +
                ", topicID=" + topicId +
                ", topicName='" + topicName + '\'' +
                '}';
    }
}
