package p06;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

/** Test data of part 06: pictures and 7z packages. */
final class P06 {
    private P06() {
    }

    static byte[] png(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 80, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A 7z archive of name/bytes pairs. */
    static void write7z(File archive, Object... entries) throws Exception {
        archive.getParentFile().mkdirs();
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            for (int i = 0; i < entries.length; i += 2) {
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName((String) entries[i]);
                out.putArchiveEntry(entry);
                out.write((byte[]) entries[i + 1]);
                out.closeArchiveEntry();
            }
        }
    }

    /**
     * FrameManager is one object for the whole test run: drop the frames and the fetch time it
     * kept from an earlier test, so the next load asks the server again.
     */
    static void forgetFrames() throws Exception {
        java.lang.reflect.Field map = defPackage.FrameManager.class.getDeclaredField("frameMap");
        map.setAccessible(true);
        ((java.util.Map<?, ?>) map.get(defPackage.FrameManager.INSTANCE)).clear();
        java.lang.reflect.Field sp = defPackage.FrameManager.class.getDeclaredField("frameSp$delegate");
        sp.setAccessible(true);
        ((android.content.SharedPreferences) ((kotlin.Lazy<?>) sp.get(defPackage.FrameManager.INSTANCE)).getValue())
                .edit().clear().commit();
    }
}
