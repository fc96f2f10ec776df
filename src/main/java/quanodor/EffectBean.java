package quanodor;

/**
 * An effect from the effect library: its resource id and name, whether it is paid, and the GPU
 * filter graph that renders it (null when it cannot be built).
 */
public class EffectBean {
    public int id;
    public String name;
    public boolean isPayed;
    public FilterData filterData;
}
