package quanodor;

/** Stand-in for the GL renderer's per-channel change flags (see RenderParams). */
public class RenderFlags extends RenderParams {
}
