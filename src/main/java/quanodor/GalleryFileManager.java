/*
 * Performs gallery file work on path strings: copying or moving a batch of files into a folder,
 * renaming one picture, and deleting every picture in an album bucket, plus building a picture's
 * attach-data chooser and its info strings. The batch and delete operations do their file work in
 * a Bolts background task and then report a boolean through ActionCallback or DeleteCallback on
 * the UI thread, so callers register those callbacks before starting an operation. Copies take
 * collision-free names from getUniquePath. Each new file is handed to the media scanner, whose
 * per-file completion goes to ScanCallback. A move is a copy followed by deleting the sources that
 * copied and their media entries.
 */
package quanodor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import bolts.Continuation;
import bolts.Task;

import com.belsaren.quanodor.free.CameraApp;
import com.belsaren.quanodor.gallery.model.AlbumItem;
import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.utils.MediaUtils;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.LocaleUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GalleryFileManager {
    /**
     * The callback fields are read when a task finishes, not when it starts, so replacing one
     * while work is pending changes who receives the result; each is null until set, and a null
     * one means that result is not reported.
     */
    private ActionCallback actionCallback = null;
    private DeleteCallback deleteCallback = null;
    private ScanCallback scanCallback = null;
    /**
     * Used for every FileUtils2 and MediaUtils call; scanning uses CameraApp's global context
     * instead.
     */
    private Context context = null;

    public interface ActionCallback {
        void onCopyResult(boolean ret);
        void onMoveResult(boolean ret);
    }

    public interface DeleteCallback {
        void onDeleteResult(boolean ret);
    }

    public interface ScanCallback {
        void onScanDone();
    }

    public GalleryFileManager(Context ctx) {
        setContext(ctx);
    }

    /**
     * Empty input reports false at once on the calling thread; otherwise the copy runs in the
     * background and the result is posted on the UI thread. The result is true when at least one
     * file was copied and queued for scanning, and false when none was or something threw, so a
     * partial copy still reports true.
     */
    public void copyFiles(final List<String> paths, final String targetFolder) {
        ArrayList<String> source = new ArrayList<String>();
        if (paths.size() == 0 || targetFolder.isEmpty()) {
            if (actionCallback != null)
                actionCallback.onCopyResult(false);
            return;
        }
        Task.callInBackground(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                try {
                    // copyFilesTo fills this with the sources whose copy succeeded, in the same
                    // order as the returned destinations.
                    ArrayList<String> oldPath = new ArrayList<>(paths.size());
                    ArrayList<String> newPath = copyFilesTo(paths, targetFolder, oldPath);
                    // now, we need to scan these copied file.
                    if (newPath.size() == 0)
                        return false;

                    scanFiles(newPath);
                } catch (Throwable t) {
                    t.printStackTrace();
                    return false;
                }

                return true;
            }
        }).onSuccess(new Continuation<Boolean, Object>() {
            public Object then(Task<Boolean> task) throws Exception {
                // onSuccess runs this only when the background task neither faulted nor was
                // cancelled, which is why the first two branches are empty; the callable catches
                // its own throwables and turns them into false.
                if (task.isCancelled()) {
                } else if (task.isFaulted()) {
                } else if (!(boolean) task.getResult()){
                    if (actionCallback != null) {
                        actionCallback.onCopyResult(false);
                    }
                } else {
                    if (actionCallback != null) {
                        actionCallback.onCopyResult(true);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Reports true only when every path was copied. For example, moving 3 paths where 1 copy fails
     * gives 2 new paths and reports false, even though the 2 copied files still had their sources
     * removed. Failed source deletions do not change the result.
     */
    public void moveFiles(final List<String> paths, final String targetFolder) {
        if (paths.size() == 0 || targetFolder.isEmpty()) {
            if (actionCallback != null)
                actionCallback.onMoveResult(false);
            return;
        }
        Task.callInBackground(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                boolean ret = false;
                try {
                    // This holds the new destination paths that moveFilesTo returns, or null when
                    // nothing copied, so the scan registers the copies.
                    ArrayList<String> oldPath = moveFilesTo(paths, targetFolder);
                    scanFiles(oldPath);

                    if (oldPath != null) {
                        ret = (oldPath.size() == paths.size() ? true : false);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    ret = false;
                }

                return ret;
            }
        }).onSuccess(new Continuation<Boolean, Object>() {
            public Object then(Task<Boolean> task) throws Exception {
                if (task.isCancelled()) {
                } else if (task.isFaulted()) {
                } else if (!(boolean) task.getResult()){
                    if (actionCallback != null) {
                        actionCallback.onMoveResult(false);
                    }
                } else {
                    if (actionCallback != null) {
                        actionCallback.onMoveResult(true);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Runs synchronously on the caller's thread, including the file copy and delete, and returns
     * whether the picture now exists under the new name.
     */
    public boolean renamePicture(String oldName, String newName) {
        return renameFileInPlace(oldName, newName);
    }

    /**
     * The album path only gates the call: it must be non-empty and contain a slash, otherwise
     * false is reported immediately. The files actually deleted come from a media store query on
     * the album's bucket id, not from that path.
     */
    public void deleteAlbum(final AlbumItem item) {
        String oldName = item.getPath();

        if ((oldName.lastIndexOf("/") == -1) || (oldName.isEmpty())) {
            if (deleteCallback != null)
                deleteCallback.onDeleteResult(false);
            return;
        }

        final long bucketId = item.getBucketId();

        Task.callInBackground(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                try {
                    // A null or empty picture list counts as failure.
                    List<String> pictures = MediaUtils.getBucketPicturePaths(context, bucketId);
                    if (pictures == null || pictures.size() <= 0) {
                        return false;
                    }

                    // delete each file, then its media store entry.
                    boolean ret = true;
                    // A file that fails to delete keeps its media entry and makes the overall
                    // result false, but the loop still goes on with the rest; blank paths are
                    // skipped without affecting the result.
                    for (String item : pictures) {
                        if (item != null && item.length() > 0) {
                            if (FileUtils2.deleteFile(context, item) != true) {
                                ret = false;
                                continue;
                            }

                            MediaUtils.deletePicture(context, item);
                        }
                    }

                    return ret;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        }).onSuccess(new Continuation<Boolean, Object>() {
            public Object then(Task<Boolean> task) throws Exception {
                if (task.isCancelled()) {
                } else if (task.isFaulted()) {
                } else if (!(boolean) task.getResult()){
                    if (deleteCallback != null) {
                        deleteCallback.onDeleteResult(false);
                    }
                } else {
                    if (deleteCallback != null) {
                        deleteCallback.onDeleteResult(true);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The media scanner calls this once per scanned path, so a batch of N files produces N
     * onScanDone calls.
     */
    private MediaScannerConnection.OnScanCompletedListener scanListener = new MediaScannerConnection.OnScanCompletedListener() {
        public void onScanCompleted(String path, Uri uri) {
            if (scanCallback != null) {
                scanCallback.onScanDone();
            }
        }
    };

    /**
     * An empty list is ignored. Otherwise all paths go to the scanner in one call with null MIME
     * types, so the scanner works out each type itself.
     */
    private void scanFiles(ArrayList<String> fileList) {
        if (fileList.size() > 0) {
            String[] files = new String[fileList.size()];
            fileList.toArray(files);
            MediaScannerConnection.scanFile(CameraApp.getGlobalContext(), files, null, scanListener);
        }
    }

    /**
     * Returns fsPath unchanged when nothing exists there; otherwise it inserts _1, _2 and so on
     * before the extension until a free name is found. For example, /a/b.jpg with b.jpg and
     * b_1.jpg present yields /a/b_2.jpg. A path without a slash is returned as it is, without any
     * check.
     */
    public String getUniquePath(String fsPath)  {
        int lastSep = fsPath.lastIndexOf("/");

        if (lastSep > -1) {
            String path = fsPath.substring(0, lastSep + 1);
            String[] nameList = fsPath.split("/");
            String name = nameList[nameList.length - 1];
            String oldExt = "";
            // Only the last dot splits off the extension, so x.tar.gz keeps base x.tar and
            // extension gz.
            int oldExtStart = name.lastIndexOf(".");
            if (oldExtStart > -1) {
                oldExt = name.substring(oldExtStart + 1, name.length());
                name = name.substring(0, oldExtStart);
            }

            File newFile = new File(fsPath);
            int index = 1;

            // Each round tests the candidate built in the round before, and the loop ends at the
            // first name that is not on disk.
            while (true && newFile != null) {
                if (newFile.exists()) {
                    if (oldExt.isEmpty()) {
                        fsPath = path + name + "_" + index;
                    } else {
                        fsPath = path + name + "_" + index + "." + oldExt;
                    }
                    newFile = new File(fsPath);
                    ++index;
                } else {
                    break;
                }
            }
        }

        return fsPath;
    }

    /**
     * Copies each source into folder under its own file name, renamed by getUniquePath when
     * needed, and returns the destinations that copied. oldNames receives the matching sources in
     * the same order, so entry i of both lists describes the same file; a failed copy appears in
     * neither list.
     */
    private ArrayList<String> copyFilesTo(List<String> paths, String folder, List<String> oldNames) throws Exception {
        ArrayList<String> fileList = new ArrayList<>();
        for (String target : paths) {
            String newName = null;
            String newPath = null;
            // etc. 以/分隔,根据分隔后的数量来判断
            String[] nameList = target.split("/");
            // A path made only of slashes splits into an empty array and is skipped; a trailing
            // slash is dropped by split, so /a/b/ yields the name b.
            if (nameList.length > 0) {
                newName = nameList[nameList.length - 1];
                // Both folder forms give a single separator: /sd/Pics and /sd/Pics/ with photo.jpg
                // both give /sd/Pics/photo.jpg.
                if (folder.endsWith("/")) {
                    newPath = folder + newName;
                } else {
                    newPath = folder + "/" + newName;
                }
                // Avoid overwriting an existing file at the target.
                newPath = getUniquePath(newPath);
                if (FileUtils2.copyFile(context, target, newPath)) {
                    fileList.add(newPath);
                    oldNames.add(target);
                }
            }
        }

        return fileList;
    }

    /**
     * Copies first and deletes only the sources whose copy succeeded, so a failed copy never loses
     * the original. Returns the destination list, or null when nothing copied. A source whose file
     * deletion fails keeps its media entry, and the deletion results never reach the return value.
     */
    private ArrayList<String> moveFilesTo(List<String> paths, String folder) throws Exception {
        List<String> oldPath = new ArrayList<>(paths.size());
        ArrayList<String> newPath = copyFilesTo(paths, folder, oldPath);
        if (newPath.size() > 0) {
            List<String> toDeletes = new ArrayList<String>(newPath.size());
            for (String item : oldPath) {
                if (FileUtils2.deleteFile(context, item)) {
                    if (MediaUtils.deletePicture(context, item)) {
                        toDeletes.add(item);
                    }
                }
            }
        } else {
            return null;
        }

        return newPath;
    }

    /**
     * Renames by copying and then deleting inside the old file's folder; newPath is a bare name,
     * not a path. The old media entry is dropped and the new file scanned only when both steps
     * succeed. If the copy works but the delete fails, the result is false and both files remain.
     */
    private boolean renameFileInPlace(String oldPath, String newPath) {
        boolean ret = false;
        int lastSep = oldPath.lastIndexOf("/");

        if ((lastSep == -1) || (newPath.isEmpty())) {
            return false;
        }

        ArrayList<String> newPaths = new ArrayList<>();

        String path = oldPath.substring(0, lastSep + 1);
        String target;
        // a new name without an extension gets ".jpg"
        if (newPath.indexOf(".") != -1) {
            // Any dot counts as an extension, even one in the middle such as a.b, and then the
            // name is used exactly as given.
            target = path + newPath;
        } else {
            target = path + newPath + ".jpg";
        }

        // never copy over an existing file, including the picture itself
        if (new File(target).exists()) {
            return false;
        }

        newPaths.add(target);

        try {
            // The target was checked before this point, so the copy does not overwrite an existing
            // file; an exception in either step gives false.
            ret = FileUtils2.copyFile(context, oldPath, target);
            if (ret) {
                ret = FileUtils2.deleteFile(context, oldPath);
            }
        } catch (Exception e) {
            ret = false;
        }

        if (ret) {
            // drop the old media entry and scan the new file.
            MediaUtils.deletePicture(context, oldPath);
            scanFiles(newPaths);
        }

        return ret;
    }

    public void setActionCallback(ActionCallback cb) {
        this.actionCallback = cb;
    }

    public void setDeleteCallback(DeleteCallback cb) {
        this.deleteCallback = cb;
    }

    public void setScanCallback(ScanCallback cb) {
        this.scanCallback = cb;
    }

    public void setContext(Context ctx) {
        this.context = ctx;
    }

    /**
     * Builds a content URI from the picture's media store id by appending the id to the external
     * images URI. It then opens a chooser titled by the string resource message for an
     * ACTION_ATTACH_DATA intent, which grants read permission on the URI and repeats the MIME type
     * in a mimeType extra.
     */
    public static void sharePicture(Picture info, Activity activity, int message) {
        String action;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(info.getId())).build();
        String joinedValue = info.getMimeType();
        action = Intent.ACTION_ATTACH_DATA;
        Intent intent = new Intent(action)
                .setDataAndType(uri, joinedValue);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("mimeType", intent.getType());
        activity.startActivity(Intent.createChooser(intent,
                activity.getString(message)));
    }

    /**
     * For a picture that GalleryDataManager knows, returns five display strings in a fixed order
     * that callers index by: name, date in the app locale's MMM dd, yyyy form, width*height, size
     * divided by 1024 followed by KB, and path. An unknown path gives an empty list.
     */
    public static ArrayList<String> getPictureInfo(Context context, String path){
        ArrayList<String> infos = new ArrayList<String>();
        Picture info = GalleryDataManager.getInstance().getPicture(path);

        if (info != null) {

            infos.add(info.getName());
            infos.add(new SimpleDateFormat("MMM dd, yyyy", LocaleUtils.getLocale()).format(info.getDate()));
            infos.add(info.getWidth() + "*" + info.getHeight());
            infos.add(info.getSize() / 1024 + "KB");
            infos.add(info.getPath());
        }
        return infos;
    }
}
