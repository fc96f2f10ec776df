/*
 * Verifies a list of ConsumeItems one at a time through ProductQuery, starting the next query only
 * after the previous one has answered, and collects the successful results. The outcome depends on
 * the last item: if it succeeds, onSuccess gets the results of every item that succeeded; if it
 * fails, onError gets that item's id and error and earlier results are dropped. With items A, B, C
 * where only A fails, onSuccess receives the results of B and C.
 */
package quanodor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SequentialQuery {

    private int index;

    /**
     * items must be non-empty, since items.get(0) throws on an empty list; index is reset here, so
     * a new query starts again from the first item.
     */
    public void query(Context context, final List<ConsumeItem> items, final Callback2 callback) {
        index = 0;
        ConsumeItem item = items.get(index);
        final List<VerifyDataResult> verifyDataList = new ArrayList<>();
        queryOne(context, item, new ProductQuery.Callback2() {
            @Override
            public void onError(BillingResult error) {
                // Read before advance() moves index, so the reported id is the one of the item
                // that just failed.
                ConsumeItem item = items.get(index);
                if (!advance()) {
                    callback.onError(item.getProductId(), error);
                }
            }

            @Override
            public void onSuccess(VerifyDataResult result) {
                verifyDataList.add(result);
                if (!advance()) {
                    callback.onSuccess(verifyDataList);
                }
            }

            /**
             * Starts the query for the next item, if one is left.
             *
             * @return false once all items have been queried
             */
            private boolean advance() {
                index++;
                if (index < items.size()) {
                    ConsumeItem item = items.get(index);
                    queryOne(context, item, this);
                    return true;
                }
                return false;
            }
        });
    }

    private void queryOne(Context context, ConsumeItem item, ProductQuery.Callback2 callback) {
        new ProductQuery(context, item.getProductId(), item.getType()).fetch(callback);
    }


    public interface Callback2 {
        void onSuccess(List<VerifyDataResult> data);

        void onError(String skuId, BillingResult error);
    }
}
