/*
 * VerifyResult carrying the VerifyData that OrderVerifyParser attaches on code 1.
 */
package quanodor;

public class VerifyDataResult extends VerifyResult<VerifyData> {
}
