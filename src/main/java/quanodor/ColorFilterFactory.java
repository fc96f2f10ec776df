package quanodor;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds the colour matrix of an EditRendererBean: saturation, hue rotation, contrast around mid
 * grey, then brightness and temperature as offsets. The GL renderer applies the same values
 * (brightness re-centred on zero and halved, temperature halved); sharpen, shadows, highlights and
 * vignette have no colour-matrix form and are left to it.
 */
public class ColorFilterFactory {

    public static ColorMatrix createMatrix(EditRendererBean bean) {
        ColorMatrix matrix = new ColorMatrix();
        if (bean == null) {
            return matrix;
        }
        matrix.setSaturation(bean.saturation);
        if (bean.hue != 0f) {
            matrix.postConcat(hueMatrix(bean.hue));
        }
        float c = bean.contrast;
        float shift = 127.5f * (1f - c);
        matrix.postConcat(new ColorMatrix(new float[]{
                c, 0, 0, 0, shift,
                0, c, 0, 0, shift,
                0, 0, c, 0, shift,
                0, 0, 0, 1, 0}));
        float light = (bean.brightness - 1f) * 0.5f * 255f;
        float warm = bean.temperature * 0.5f * 255f;
        matrix.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, light + warm,
                0, 1, 0, 0, light,
                0, 0, 1, 0, light - warm,
                0, 0, 0, 1, 0}));
        return matrix;
    }

    public static ColorMatrixColorFilter create(EditRendererBean bean) {
        if (bean == null) {
            return null;
        }
        return new ColorMatrixColorFilter(createMatrix(bean));
    }

    /** Rotation of the hue by the given degrees around the grey axis. */
    private static ColorMatrix hueMatrix(float degrees) {
        double rad = Math.toRadians(degrees);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new ColorMatrix(new float[]{
                lr + cos * (1 - lr) + sin * (-lr), lg + cos * (-lg) + sin * (-lg), lb + cos * (-lb) + sin * (1 - lb), 0, 0,
                lr + cos * (-lr) + sin * (0.143f), lg + cos * (1 - lg) + sin * (0.140f), lb + cos * (-lb) + sin * (-0.283f), 0, 0,
                lr + cos * (-lr) + sin * (-(1 - lr)), lg + cos * (-lg) + sin * (lg), lb + cos * (1 - lb) + sin * (lb), 0, 0,
                0, 0, 0, 1, 0});
    }
}
