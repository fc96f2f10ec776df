package standin.server;

import java.io.File;
import java.nio.file.Files;

/**
 * The core endpoints: the file download that materials, filters, frames and stickers use
 * (GET /files/&lt;path&gt; serves filesDir/&lt;path&gt;; POST /files/&lt;path&gt; stores the body there),
 * and a plain store (POST /store/&lt;name&gt; adds the posted JSON object, GET /store/&lt;name&gt; lists them).
 */
public class FileEndpoints {

    public static void register(StandInServer s) {
        s.on("/files/", (path, query, body) -> {
            File root = s.filesDir();
            File file = new File(root, path.substring("/files/".length()));
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                return new StandInServer.Reply(403, "text/plain", new byte[0]);
            }
            if (body.length > 0) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                return StandInServer.ok(s.url() + "files/" + path.substring("/files/".length()));
            }
            if (!file.isFile()) return new StandInServer.Reply(404, "text/plain", new byte[0]);
            return new StandInServer.Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        });
        s.on("/store/", (path, query, body) -> {
            String name = path.substring("/store/".length());
            if (body.length > 0) return StandInServer.ok(s.add(name, StandInServer.body(body)));
            return StandInServer.ok(s.list(name));
        });
    }
}
