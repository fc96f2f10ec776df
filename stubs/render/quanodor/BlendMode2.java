package quanodor;

/** Stand-in for the GL renderer's layer blend modes. */
public enum BlendMode2 {
    Normal, Multiply, Screen, Overlay, Darken, Lighten, Add
}
