package quanodor;

import com.belsaren.quanodor.free.model.DownloadTask;

/**
 * The name most editor panels extend; everything is in ItemView, the type the menus hold. The
 * editor pages also keep the statistic of the entry that opened them (under two names).
 */
public abstract class BasePanel<T> extends ItemView<T> {
    public DownloadTask statistic;
    public DownloadTask statInfo;
    /** The story board's name for it (what its unlock dialog reports). */
    public DownloadTask premiumInfo;

    public void setStatistic(DownloadTask statistic) {
        this.statistic = this.statInfo = this.premiumInfo = statistic;
    }

    /** Makes the entry count as another kind of layer (a mask entry takes its layer's kind). */
    public void setTypeId(int typeId) {
        if (getLayerListener() != null) {
            getLayerListener().type = typeId;
        }
    }

    public void setSubType(int subType) {
        if (getLayerListener() != null) {
            getLayerListener().subType = subType;
        }
    }
}
