package quanodor;

/** The screen helpers under the name some callers import. */
public class DensityUtils extends quanodor.ScreenUtils {
}
