package quanodor;

/** The safe dialog calls under the name some callers import. */
public class DialogHelper extends DialogUtils {
}
