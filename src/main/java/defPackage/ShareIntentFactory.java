/*
 * Builds share intents wrapped in the system chooser. One carries plain text; the other carries
 * files, whose paths are turned into content URIs with read permission granted to the receiving
 * app.
 */
package defPackage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fennomex.camera.lite.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;

/**
 * Intents that hand text or media to the apps that share it, through the system chooser.
 */
public class ShareIntentFactory {
    public static Intent create(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(send, null);
    }

    public static Intent createForMedia(Context context, ArrayList<String> mediaPaths, boolean isVideo, String from) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : mediaPaths) {
            uris.add(FileUtils2.getUriForFile(context, new File(path)));
        }
        // One path sends a single EXTRA_STREAM URI with ACTION_SEND. Zero or several paths use
        // ACTION_SEND_MULTIPLE with a URI list.
        Intent send = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        send.setType(isVideo ? "video/*" : "image/*");
        if (uris.size() == 1) {
            send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Without this flag the receiving app cannot open the content URIs.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(send, null);
    }
}
