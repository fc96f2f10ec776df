package quanodor;

/** Stand-in for the GL renderer's per-channel layer parameters (see RenderParams). */
public class LayerParams extends RenderParams {
}
