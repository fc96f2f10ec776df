package com.belsaren.quanodor.free.model;

import java.io.Serializable;

/**
 * Where a piece of work came from, passed between screens (as the "extra_statistic" extra) for
 * their statistics. Callers fill the names they use.
 */
public class DownloadTask implements Serializable {
    public String id;
    public String source;
    public String sourceTag;
    public String formSource;
    public String fromSource;
    public String from;
    public String fromPage;
    public String fromTag;
    public String pageTag;
    public String page;
    public String action;
    public String category;
    public String subCategory;
    public String topic;
    public String style;
    public String position;
    public String resourceId;
    public String creator;
    public String contentId;
    public String contentType;
    public String fromPosition;
    public String fromType;
    public String resourceType;
    public String resourceName;
    public String templateId;
    public String entrance;
    /** Extra report arguments handed on with the statistic (the share page reads extraArg2). */
    public String extraArg;
    public String extraArg2;
    /** The story board's extra argument for the subscribe page. */
    public String extraInfo;
    /** What a post's share sheet reports with its saved event (ShareTransmitDialog). */
    public String statId, statType, statCategory, statTag, statExtra;
}
