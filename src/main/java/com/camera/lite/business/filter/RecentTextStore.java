package com.camera.lite.business.filter;

import android.content.Context;

import quanodor.ImageFilter;

/**
 * A downloaded filter that is not a 3D lookup table (filterType other than 1): a GL filter running
 * the filter's own fragment shader (Filter.shaderCode).
 */
public class RecentTextStore extends ImageFilter {
    private final Context context;
    private final Filter filter;

    public RecentTextStore(Context context, Filter filter) {
        super(filter.filterName, FilterShaders.INSTANCE.getVertexShader(), filter.shaderCode);
        this.context = context;
        this.filter = filter;
    }

    public Filter getFilter() {
        return filter;
    }
}
