/*
 * Builds Bundles for upload-screen events and hands each one, with a numeric event id, to
 * logEvent, which passes it to the event tracker. Keys ending in _s hold strings and keys ending
 * in _l hold ints. Optional strings are added only when non-empty, and optional numbers only when
 * non-null.
 */
package quanodor

import android.os.Bundle
import android.text.TextUtils

class UploadAnalytics {

    companion object EventLogger {
        /** The logger itself, under the names the upload screens use. */
        @JvmField
        val LOGGER = this

        @JvmField
        val Logger = this

        @JvmStatic
        fun reportFromSource(name: String, fromSource: String? = null) {
            // TextUtils.isEmpty treats null and "" alike, so either value leaves from_source_s out
            // of the event.
            val bundle = Bundle()
            bundle.putString("name_s", name)
            if (!TextUtils.isEmpty(fromSource)) {
                bundle.putString("from_source_s", fromSource)
            }
            logEvent(67240565, bundle)
        }

        @JvmStatic
        fun reportContainer(name: String, container: String?) {
            val bundle = Bundle()
            bundle.putString("name_s", name)
            if (!TextUtils.isEmpty(container)) {
                bundle.putString("container_s", container)
            }
            // Uses the same event id as reportCategory and the page and dialog reports, so only
            // the keys in the bundle tell these events apart.
            logEvent(67262581, bundle)
        }

        @JvmStatic
        fun reportCategory(name: String, category: String?) {
            val bundle = Bundle()
            bundle.putString("name_s", name)
            if (!TextUtils.isEmpty(category)) {
                bundle.putString("category_s", category)
            }
            logEvent(67262581, bundle)
        }

        @JvmStatic
        fun reportMaterialPage(fromSource: String?, category: String, selectionPosition: Int? = null, typeId: Long? = null, styleId: Long? = null) {
            val bundle = Bundle()
            bundle.putString("name_s", "material_upload_page")
            bundle.putString("category_s", category)
            if (!TextUtils.isEmpty(fromSource)) {
                bundle.putString("from_source_s", fromSource)
            }
            if (selectionPosition != null) {
                bundle.putInt("selection_position_l", selectionPosition)
            }
            if (typeId != null) {
                // Ids are sent as decimal strings; for example, 42L becomes "42".
                bundle.putString("type_s", typeId.toString())
            }
            if (styleId != null) {
                bundle.putString("style_s", styleId.toString())
            }
            logEvent(67262581, bundle)
        }

        /**
         * Unlike reportMaterialPage, this always sends every field except fromSource. position
         * goes in as a string, while selectionPosition stays an int.
         */
        fun reportUploadDialog(fromSource: String?, category: String, selectionPosition: Int, position: Int) {
            val bundle = Bundle()
            bundle.putString("name_s", "upload_dialog")
            if (!TextUtils.isEmpty(fromSource)) {
                bundle.putString("from_source_s", fromSource)
            }
            bundle.putString("category_s", category)
            bundle.putInt("selection_position_l", selectionPosition)
            bundle.putString("position_s", position.toString())
            logEvent(67262581, bundle)
        }

        /**
         * Logged under its own event id, with every argument passed as given and no emptiness
         * checks.
         */
        fun reportUploadResult(seqId: String, resCode: String, resInfo: String, retryNum: Int, take: Int, fileSize: Int, type: String) {
            val bundle = Bundle()
            bundle.putString("name_s", "material_upload")
            bundle.putString("id_s", seqId)
            bundle.putString("result_code_s", resCode)
            bundle.putString("result_info_s", resInfo)
            bundle.putInt("retry_num_l", retryNum)
            bundle.putInt("take_l", take)
            bundle.putInt("file_size_l", fileSize)
            bundle.putString("file_type_s", type)
            logEvent(67240821, bundle)
        }


        @JvmStatic
        fun logEvent(id: Int, bundle: Bundle) {
            // When getEventTracker returns null, the event is dropped without an error.
            ActivityRouter.getEventTracker()?.logEvent(id, bundle)
        }
    }
}
