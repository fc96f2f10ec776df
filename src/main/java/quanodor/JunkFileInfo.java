package quanodor;

import java.io.File;

/** A junk file the scan found: its path and size, and whether it is marked (gone, already cleaned). */
public class JunkFileInfo {
    public final String path;
    public long size;
    public boolean marked;

    public JunkFileInfo(File file) {
        path = file.getPath();
        size = file.length();
    }
}
