package quanodor;

import com.belsaren.quanodor.ugc.bean.SquareError;

import java.util.List;

public interface DataCallback<T> {
    /** Delivers the next page to the listener (MaterialPageLoader, TemplateDataSource). */
    void load(ResultListener<T> listener);

    /** The next load starts from the first page again. */
    default void reset() {
    }

    /** Drops a load still running. */
    default void cancel() {
    }

    /** Frees what the loader holds once its page is gone (TemplateDataSource). */
    default void release() {
    }

    /**
     * onError receives the failed load's SquareError.
     */
    public interface ResultListener<T> {
        void onEmpty();

        void onError(SquareError squareError);

        void onItems(List<T> list);
    }
}
