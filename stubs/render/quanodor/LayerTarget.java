package quanodor;

/** Stand-in for the GL renderer: which slot an operation addresses when it names no layer index. */
public enum LayerTarget {
    Layer, Background, Watermark, Magnifier
}
