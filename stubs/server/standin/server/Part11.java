package standin.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONObject;

/**
 * Part 11's endpoint (the square): POST /square/moment/upload takes a multipart form (the moment
 * picture as part "file", text fields beside it), keeps the picture under filesDir/moments/ and
 * adds the fields, with the picture's "url", to the collection "moments"; answers the stored item.
 * POST /cut/v1/user/center answers the user record ("supaNo", "userName", "fans", "follows", ...)
 * of the body's "supaNo" from the collection "users".
 */
public class Part11 {

    public static void register(StandInServer s) {
        s.on("/cut/v1/user/center", (path, query, body) -> {
            JSONObject user = s.find("users", "supaNo", StandInServer.body(body).optString("supaNo"));
            return user == null ? StandInServer.error(-1, "no such user") : StandInServer.ok(user);
        });
        s.on("/square/moment/upload", (path, query, body) -> {
            // ISO-8859-1 maps each byte to one char, so the file part's bytes survive the split.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int eol = text.indexOf("\r\n");
            if (eol < 0) return StandInServer.error(-1, "no form");
            String boundary = text.substring(0, eol);
            JSONObject item = new JSONObject();
            byte[] picture = null;
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head);
                String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                int n = headers.indexOf("name=\"");
                if (n < 0) continue;
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                if (headers.contains("filename=")) {
                    picture = value.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    item.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            if (picture == null || picture.length == 0) return StandInServer.error(-1, "no picture");
            item = s.add("moments", item);
            File file = new File(s.filesDir(), "moments/" + item.get("id") + ".jpg");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), picture);
            item.put("url", s.url() + "files/moments/" + file.getName());
            return StandInServer.ok(item);
        });
    }
}
