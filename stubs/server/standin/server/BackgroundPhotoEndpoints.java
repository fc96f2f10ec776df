package standin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints: the picture collections of the cutout editor's legacy background tab. A
 * collection is an item of "unsplash_collections" (classifyId, classifyName); a picture an item of
 * "unsplash_photos" with its collectionId and the fields the store's sticker pages read (materialId,
 * classifyList, threeClassifyName, title, author, preview, origin = the file, price). unsplash/collections answers the collections,
 * unsplash/collection/photos one page of a collection's pictures, unsplash/photos (a picture's
 * download report) only acknowledges. cut/v1/artifact/facecutout takes the picture posted as the
 * multipart field "file" and cuts the subject simply: a pixel belongs to it when its colour is far
 * (more than CUT_DISTANCE) from the mean colour of the picture's border; the answer's "result" is
 * that mask as a base64 grey PNG (white = subject), at the picture's size. cut/v3/sticker/list
 * answers the effect, spiral and mask resources of the editor: the items of "sticker_classify"
 * (classifyId, classifyName, stickers: id, name, previewUrl, zipUrl ...) whose "typeId" is the
 * posted classifyId, as "classifyList". The editor's template categories
 * (cut/v4/cutout/template/classify/list) are HomeEndpoints's endpoint, over the same "template_classify".
 */
public class BackgroundPhotoEndpoints {

    public static void register(StandInServer s) {
        s.on("/unsplash/collections", (path, query, body) -> StandInServer.ok(s.list("unsplash_collections")));
        s.on("/unsplash/collection/photos", (path, query, body) -> {
            JSONObject request = StandInServer.body(body);
            List<JSONObject> photos = new ArrayList<>();
            JSONArray all = s.list("unsplash_photos");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optInt("collectionId") == request.optInt("collectionId")) photos.add(all.getJSONObject(i));
            }
            int pageNo = request.optInt("currentPage", 1);
            int pageSize = request.optInt("pageSize", 10);
            JSONArray page = new JSONArray();
            for (int i = (pageNo - 1) * pageSize; i >= 0 && i < photos.size() && i < pageNo * pageSize; i++) page.put(photos.get(i));
            return StandInServer.ok(new JSONObject().put("pageSize", pageSize).put("totalCount", photos.size())
                    .put("currentPageNo", pageNo).put("dataList", page));
        });
        s.on("/unsplash/photos", (path, query, body) -> StandInServer.ok(new JSONObject()));
        s.on("/cut/v3/sticker/list", (path, query, body) -> {
            int typeId = StandInServer.body(body).optInt("classifyId");
            JSONArray all = s.list("sticker_classify");
            JSONArray classifyList = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optInt("typeId") == typeId) classifyList.put(all.getJSONObject(i));
            }
            return StandInServer.ok(new JSONObject().put("classifyList", classifyList));
        });
        s.on("/cut/v1/artifact/facecutout", (path, query, body) -> {
            long start = System.currentTimeMillis();
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(multipartFile(body, "file")));
            if (picture == null) return StandInServer.error(-1, "no picture");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(subjectMask(picture), "png", png);
            return StandInServer.ok(new JSONObject().put("request_id", String.valueOf(start))
                    .put("result", Base64.getEncoder().encodeToString(png.toByteArray()))
                    .put("time_used", String.valueOf(System.currentTimeMillis() - start)));
        });
    }

    static final int CUT_DISTANCE = 60;

    static BufferedImage subjectMask(BufferedImage picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        long[] sum = new long[3];
        int count = 0;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y += (x == 0 || x == w - 1) ? 1 : Math.max(1, h - 1)) {
                int c = picture.getRGB(x, y);
                sum[0] += (c >> 16) & 255;
                sum[1] += (c >> 8) & 255;
                sum[2] += c & 255;
                count++;
            }
        }
        BufferedImage mask = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = picture.getRGB(x, y);
                double dr = ((c >> 16) & 255) - sum[0] / (double) count, dg = ((c >> 8) & 255) - sum[1] / (double) count,
                        db = (c & 255) - sum[2] / (double) count;
                mask.getRaster().setSample(x, y, 0, Math.sqrt(dr * dr + dg * dg + db * db) > CUT_DISTANCE ? 255 : 0);
            }
        }
        return mask;
    }

    /** The bytes of the multipart form's field (the body starts with its boundary line). */
    static byte[] multipartFile(byte[] body, String field) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"" + field + "\"")) continue;
            String data = part.substring(head + 4);
            return data.substring(0, data.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1);
        }
        return new byte[0];
    }

    private BackgroundPhotoEndpoints() {
    }
}
