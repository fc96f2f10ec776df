package quanodor;

import com.belsaren.quanodor.ugc.bean.SquareError;

import java.util.List;

public interface DataCallback<T> {
    /**
     * onItem receives a SquareError rather than an element of type T.
     */
    public interface ResultListener<T> {
        void onEmpty();

        void onItem(SquareError squareError);

        void onItems(List<T> list);
    }
}
