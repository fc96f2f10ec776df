package quanodor;

/**
 * Blend panel host: it gives the handled layer's blend mode and opacity and previews each change.
 */
public interface EdgeToolCallback extends BaseCallback {
    void onStart();

    BlendParams getParams();

    void setParams(BlendParams params);
}
