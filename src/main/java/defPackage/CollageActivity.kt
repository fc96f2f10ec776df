package defPackage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Collage entry (ContextLauncher, deep link "collage"): lets the user pick the photos, then opens
 * the collage editor (PuzzleEditActivity) with them. Leaves when nothing is picked.
 */
class CollageActivity : AppCompatActivity() {

    private var formSource: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        formSource = intent.getStringExtra("form_source")
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_GET_CONTENT)
            pick.type = "image/*"
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            startActivityForResult(pick, REQUEST_PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK) return
        val paths = ArrayList<String>()
        if (resultCode == Activity.RESULT_OK && data != null) {
            val clip = data.clipData
            if (clip != null) {
                for (i in 0 until minOf(clip.itemCount, MAX_PHOTOS)) {
                    paths.add(clip.getItemAt(i).uri.toString())
                }
            } else {
                data.data?.let { paths.add(it.toString()) }
            }
        }
        if (paths.isNotEmpty()) {
            // The editor reads these extras (PuzzleEditActivity.onCreate); type 1 is the straight
            // grids, which have a layout for every count from 1 to 9.
            val edit = Intent(this, PuzzleEditActivity::class.java)
            edit.putExtra("form_source", formSource)
            edit.putExtra("type", 1)
            edit.putExtra("piece_size", paths.size)
            edit.putExtra("theme_id", 0)
            edit.putExtra("version", "v2")
            edit.putStringArrayListExtra("photo_path", paths)
            startActivity(edit)
        }
        finish()
    }

    companion object {
        private const val REQUEST_PICK = 1001
        private const val MAX_PHOTOS = 9
    }
}
