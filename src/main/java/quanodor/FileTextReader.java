/*
 * Reads a whole file into memory in one call and decodes its bytes as UTF-8 text; read failures
 * reach the caller as IOException.
 */
package quanodor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A text file's content (UTF-8). */
public class FileTextReader {
    public static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
