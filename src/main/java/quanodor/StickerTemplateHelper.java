/*
 * Converts between an editing canvas and a template package, and unpacks template archives.
 * createTemplateConfig walks the canvas background and layers into StickerProp objects through
 * buildStickerProp and serializes them as a mode-1 JSON config. loadTemplate reads config.json
 * from an unpacked folder, checks mode and version, and rebuilds the background and foreground
 * objects. It then points their materials at locally stored files. unzipAsync extracts a template
 * zip into its own folder on a background thread and reports that folder on the UI thread; every
 * method is static and keeps no state.
 */
package quanodor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bolts.Task;

import com.belsaren.quanodor.free.CameraApp;
import com.belsaren.quanodor.free.store.database.SolidMaterialBean;
import com.belsaren.quanodor.free.store.database.SolidStoreRepository;
import com.fennomex.camera.lite.reuse.EditSnapshot;
import com.fennomex.camera.lite.reuse.FilterItem;
import com.fennomex.camera.lite.reuse.StickerProp;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;
import com.fennomex.camera.lite.utils.ToastUtils2;

import defPackage.CutoutEditCanvasView;
import defPackage.SpiralRepository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerTemplateHelper {
    /**
     * Returns true for anything this code cannot load: unparsable text, a mode other than 1 (a
     * missing key reads as 0), or a version above 4. For example, {"mode":1,"version":4} gives
     * false and {"mode":1,"version":5} gives true.
     */
    public static boolean isUnsupportedVersion(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int mode = jsonObject.optInt("mode");

            if (mode != 1) {
                return true;
            }

            int version = jsonObject.optInt("version");

            if (version > 4) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }

        return false;
    }

    private static StickerProp buildStickerProp(@NonNull ILayer layer, @NonNull Map<String, StickerInfo> stickerInfoMap) {
        BackgroundLayerElement element = layer.getTarget();
        // The element id is the key into the material map; a hit reuses that material, a miss
        // falls through to a placeholder built from the layer itself.
        StickerInfo stickerInfo = stickerInfoMap.get(element.id);

        if (stickerInfo != null) {
            StickerProp prop = new StickerProp();
            prop.sticker = element.copy();
            prop.material = stickerInfo;
            Matrix matrix = layer.getMatrix();
            // The layer's matrix is copied, so later moves of the layer do not change the stored
            // prop.
            prop.matrix = new Matrix(matrix);
            if (element.filterItem != null) {
                prop.filters = new ArrayList<FilterItem>() {
                    {
                        add(element.filterItem);
                    }
                };
            }
            prop.width = layer.getWidth();
            prop.height = layer.getHeight();
            // A group's mask layer is converted through this same method and stored as the only
            // entry of masks.
            if (layer instanceof LayerGroup) {
                MaskLayer maskLayer = ((LayerGroup) layer).getMaskLayer();
                if (maskLayer != null) {
                    prop.masks = new ArrayList<>();
                    prop.masks.add(buildStickerProp(maskLayer, stickerInfoMap));
                }
            }

            return prop;
        }

        MaterialType mType = null;
        int type = element.type;
        StickerProp prop = new StickerProp();
        prop.sticker = element.copy();

        // Without a material, the pixels come from the layer, and a MaskLayer also contributes its
        // mask mode.
        if (layer instanceof MaskLayer) {
            prop.bitmap =  ((MaskLayer) layer).getMaskBitmap();
            prop.maskMode = ((MaskLayer) layer).getMaskMode();
        } else {
            prop.bitmap = layer.getMaskBitmap();
        }
        mType = StickerProp.parseType(type);

        // Placeholder material made of empty strings and zeros, carrying only the type parsed from
        // the element.
        prop.material = new StickerInfo("", 0, "", 0, "", "", "",
                "", "", false, "", mType, 0);
        prop.width = layer.getWidth();
        prop.height = layer.getHeight();
        Matrix matrix = layer.getMatrix();
        prop.matrix = new Matrix(matrix);
        if (element.filterItem != null) {
            prop.filters = new ArrayList<FilterItem>() {
                {
                    add(element.filterItem);
                }
            };
        }

        if (layer instanceof LayerGroup) {
            MaskLayer maskLayer = ((LayerGroup) layer).getMaskLayer();
            if (maskLayer != null) {
                prop.masks = new ArrayList<>();
                prop.masks.add(buildStickerProp(maskLayer, stickerInfoMap));
            }
        }

        return prop;
    }

    public static StickerItem createTemplateConfig(int version, @NonNull CutoutEditCanvasView canvasView,
                                                   Map<String, StickerInfo> infoFlatMap, EditSnapshot editSnapshot, Bitmap thumb) {

        editSnapshot.flag = canvasView.getBackgroundLayerElement().flag;
        // A background flag of 1 forces type "3", which keeps the background out of the ids list
        // written below.
        if (editSnapshot.flag == 1) {
            editSnapshot.type = "3";
        }
        editSnapshot.transform = new Matrix(canvasView.getImageMatrix());
        editSnapshot.background = canvasView.getBackgroundBitmap();
        editSnapshot.width = editSnapshot.background.getWidth();
        editSnapshot.height = editSnapshot.background.getHeight();
        editSnapshot.adjustments = canvasView.getStickerView().getBackgroundEditRendererBean();
        editSnapshot.blur = canvasView.getStickerView().getBackgroundLayerElement().blurBean;

        defPackage.StickerEditView stickerPanel = canvasView.getStickerLayout().getStickerView();
        if (stickerPanel != null && stickerPanel.getBackgroundLayerMask() != null) {
            editSnapshot.masks = new ArrayList<>();
            StickerProp prop = buildStickerProp(stickerPanel.getBackgroundLayerMask(), infoFlatMap);
            editSnapshot.masks.add(prop);
        }

        List<ILayer> list = canvasView.getLayersList();

        StickerItem item = new StickerItem();
        item.thumbnail = thumb;
        item.unlockCondition = editSnapshot;

        List<StickerProp> props = null;
        if (list != null && list.size() > 0) {
            props = new ArrayList<>();
            int size = list.size();
            // Layers are visited from last to first, so props and the foreground array hold them
            // in reverse list order; layers A, B, C come out as C, B, A.
            for (int i = size-1; i >= 0; i--) {
                props.add(buildStickerProp(list.get(i), infoFlatMap));
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Canvas version 1 is written as config version 4 and any other value as 3. Both pass
            // loadTemplate, which rejects versions below 3, and isUnsupportedVersion, which
            // rejects versions above 4.
            jsonObject.put("version", version == 1 ? 4 : 3);
            jsonObject.put("mode", 1);

            JSONArray ids = new JSONArray();
            // ids lists the background when its type is "1" or "2", then each prop whose material
            // id is non-empty, always tagged type "1".
            if ("1".equals(editSnapshot.type) || "2".equals(editSnapshot.type)) {
                JSONObject child = new JSONObject();
                child.put("id", editSnapshot.getId());
                child.put("type", editSnapshot.type);
                ids.put(child);
            }
            if (props != null) {
                for (StickerProp prop : props) {
                    String id = prop.material.getId();
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    JSONObject child = new JSONObject();
                    child.put("id", id);
                    child.put("type", "1");
                    ids.put(child);
                }
            }
            jsonObject.put("ids", ids);

            JSONObject data = new JSONObject();

            data.put("background", editSnapshot.toJson());

            JSONArray templateJson = new JSONArray();
            Matrix fromMatrix = new Matrix();
            // Each prop is serialized with the inverse of the canvas transform; if the transform
            // cannot be inverted, invert leaves fromMatrix as the identity.
            editSnapshot.transform.invert(fromMatrix);
            if (props != null) {
                for (int i = 0; i < props.size(); i++) {
                    JSONObject json = props.get(i).toJson(i, fromMatrix);
                    templateJson.put(json);
                }
                data.put("foreground", templateJson);
            }
            data.put("flag", version);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        item.title = jsonObject.toString();
        item.props = props;

        return item;
    }

    public static void unzipAsync(LocalTemplateBean bean, StickerTemplateHelper.UnZipListener listener) {
        // The unzip runs on a Bolts background thread and the listener is called on the UI thread.
        // onSuccess skips the listener only when the task faults, and unzipTemplate avoids that
        // for Exceptions by catching them.
        Task.callInBackground(() -> unzipTemplate(bean)).onSuccess(task -> {
            onUnzipFinished(listener, task);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static Object unzipTemplate(LocalTemplateBean bean) throws Exception {
        File zipFile;
        String path = null;
        try {
            zipFile = new File(bean.getZipPath());
            // Files are extracted into the zip's own folder. If building that path fails the
            // result is null; if extraction fails afterwards the folder path is still returned.
            path = zipFile.getParentFile().getPath();
            unzip(zipFile, path);
        } catch (Exception ignore) {
        }
        return path;
    }

    @Nullable
    private static Void onUnzipFinished(UnZipListener listener, Task task) throws Exception {
        if (listener != null) {
            listener.onUnZipDone((String) task.getResult());
        }
        return null;
    }

    public static StickerItem loadTemplate(String dir) {
        // The config is expected at dir/config.json. A missing file reads as an empty string,
        // which fails parsing and so marks the item unsupported.
        String fileName = dir + "/config.json";
        StickerItem item = new StickerItem();
        File file = new File(fileName);

        item.title = readFileText(file);
        // visible is reused as the unsupported flag: when true the item carries only the raw text
        // in title, and the caller shows an upgrade prompt.
        item.visible = isUnsupportedVersion(item.title);
        if (item.visible) {
            return item;
        }

        try {
            JSONObject jsonObject = new JSONObject(item.title);
            int version = jsonObject.optInt("version");
            int mode = jsonObject.optInt("mode");

            // Past isUnsupportedVersion only mode 1 with version 3 or 4 continues; versions below
            // 3 get a toast and a null result.
            if ((mode != 1) || version < 3) {
                ToastUtils2.show(CameraApp.getGlobalContext(), "Config Err！");
                return null;
            }

            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                JSONObject background = data.optJSONObject("background");
                item.position = data.optInt("flag", 0);
                // position first takes data.flag (0 when absent), then the background's own flag
                // whenever the background parses.
                item.unlockCondition = EditSnapshot.fromJson(background, dir);
                if (item.unlockCondition != null) {
                    item.position = item.unlockCondition.flag;
                }

                JSONArray foreground = data.optJSONArray("foreground");
                if (foreground != null) {
                    item.props = new ArrayList<>();
                    for (int i = 0; i < foreground.length(); i++) {
                        JSONObject json = foreground.optJSONObject(i);
                        // Foreground entries that do not parse are dropped, so props may be
                        // shorter than the array.
                        StickerProp sticker = StickerProp.fromJson(json, dir);
                        if (sticker != null) {
                            item.props.add(sticker);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure after the version check is logged, and the partly filled item is
            // still resolved and returned.
            e.printStackTrace();
        }

        resolveTemplateResources(item);
        return item;
    }

    /**
     * Background types "1" and "2" and prop type codes 0 and 2 are looked up by id in the material
     * store. Their file path changes only when a stored local path exists. Code 6 is overwritten
     * unconditionally.
     */
    private static void resolveTemplateResources(StickerItem item) {
        if (item == null) {
            return;
        }
        if (item.unlockCondition != null) {
            switch (item.unlockCondition.type) {
                case "1":
                case "2":
                    SolidMaterialBean materialBean = SolidStoreRepository.INSTANCE.findMaterial(CameraApp.getGlobalContext(), item.unlockCondition.material.getId());
                    if (materialBean != null && materialBean.getLocalPath() != null) {
                        item.unlockCondition.material.setFilePath(materialBean.getLocalPath());
                    }
                    break;
                default:
                    break;
            }

        }

        if (item.props != null) {
            for (StickerProp prop : item.props) {
                if (prop.material != null) {
                    switch (StickerProp.getTypeCode(prop.material.getStickerType())) {
                        case 0:
                        case 2:
                            SolidMaterialBean materialBean = SolidStoreRepository.INSTANCE.findMaterial(CameraApp.getGlobalContext(), prop.material.getId());
                            if (materialBean != null && materialBean.getLocalPath() != null) {
                                prop.material.setFilePath(materialBean.getLocalPath());
                            }
                            break;
                        case 6:
                            // The file path is rebuilt from the material's download url
                            SpiralRepository spiralRepository = SpiralRepository.INSTANCE;
                            String filePath = spiralRepository.getThumbPath(prop.material.getDownloadUrl());
                            prop.material.setFilePath(filePath);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Each line is prefixed with the platform line separator, so the text starts with one and has
     * none at the end. Any read error is logged and yields what was read so far, or nothing for a
     * missing file.
     */
    public static String readFileText(File file) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(System.lineSeparator() + line);
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static void unzip(File zipFilePath, String targetPath) throws IOException {
        File file = new File(targetPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String basePath = new File(targetPath).getCanonicalPath();
        ZipFile zipFile = new ZipFile(zipFilePath);
        Enumeration<?> e = zipFile.entries();
        OutputStream os;
        InputStream is;
        ZipEntry entry;
        while (e.hasMoreElements()) {
            entry = (ZipEntry) e.nextElement();
            String fileName = entry.getName();
            is = zipFile.getInputStream(entry);
            // Entry names are appended after a double slash, and each asterisk in the result is
            // then replaced with a slash.
            String path = targetPath + "//" + fileName;
            path = path.replaceAll("\\*", "/");
            // An entry whose canonical path leaves the target folder, such as "../x", closes the
            // archive and aborts the whole extraction with an IOException; files already written
            // stay on disk.
            if (!isInsideDirectory(basePath, new File(path))) {
                is.close();
                zipFile.close();
                throw new IOException("Zip entry is outside of the target dir: " + fileName);
            }
            // Parent folders come from the text before the last slash. A folder entry "a/" creates
            // folder a, and since its path then names an existing directory, the entry is skipped.
            file = new File(path.substring(0, path.lastIndexOf('/')));
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(path);
            if (file.isDirectory()) {
                continue;
            }
            os = new FileOutputStream(path);
            byte[] buff = new byte[1024];
            int bytesRead;
            while ((bytesRead = is.read(buff)) > 0) {
                os.write(buff, 0, bytesRead);
            }
            is.close();
            os.close();
        }
    }

    private static boolean isInsideDirectory(String basePath, File target) throws IOException {
        String targetPath = target.getCanonicalPath();
        // The separator is appended before the prefix test so that a base of /a/b does not accept
        // /a/bc/x; the base itself counts as inside.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Receives the folder of the extracted template, or null when the zip path could not be used.
     */
    public interface UnZipListener {
        void onUnZipDone(String path);
    }
}
