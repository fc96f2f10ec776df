/*
 * VerifyResult whose data is the ProductInfo list filled by ProductListParser.
 */
package quanodor;

import java.util.List;

public class ProductListResult extends VerifyResult<List<ProductInfo>> {
}
