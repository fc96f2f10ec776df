/*
 * Lays templates out as a horizontal, snapping pager whose cards are four fifths of the screen
 * wide. A parcelled category in the extras is shown at once. Otherwise a category id, a selected
 * template id and a title are read from text extras under one key set or another, chosen by
 * key_routes, and the templates are fetched on the IO dispatcher. show stores the list that
 * useShownTemplate later reads. The coroutine scope is cancelled in onDestroy.
 */
package defPackage

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.model.DownloadTask
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.home.template.model.TemplateCacheManager
import com.fennomex.camera.lite.home.template.model.TemplateCategory
import com.ptu.photoeditor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import quanodor.ScreenUtils
import quanodor.StickerInfo
import quanodor.TemplateDetailAdapter

/**
 * A template category's templates one a page (TemplateDetailAdapter), opened on the chosen one;
 * "Use" opens the shown template in the cutout editor. Its callers: the home category list
 * (TemplateNavigator.openTemplateDetail: the category as "key_template", the place as
 * "key_select_position"), the details_routes link (openTemplateRoutes: "key_routes", the category id
 * and template id as text) and the template_detail link ("extra_id" category, "extra_title",
 * "selected" template id); the last two ask the server for the category's templates.
 */
class TemplateDetailActivity : BaseActivity() {
    private val scope = MainScope()
    private lateinit var list: RecyclerView
    private lateinit var adapter: TemplateDetailAdapter
    private var templates: List<StickerInfo> = emptyList()

    override fun getLayoutId() = R.layout.activity_template_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val width = ScreenUtils.getScreenWidth(this)
        // For example, a 1080 px wide screen gives 864 px items; the adapter gets that width, a
        // 4:3 height of 1152 and the width again.
        val itemWidth = width * 4 / 5
        adapter = TemplateDetailAdapter(itemWidth, itemWidth * 4 / 3, itemWidth)
        list = findViewById(R.id.rv_template_detail)
        list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
        // Snapping settles one card in view, which is the one shownTemplate reads.
        PagerSnapHelper().attachToRecyclerView(list)
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_use).setOnClickListener { useShownTemplate() }

        val category = intent.getParcelableExtra<TemplateCategory>("key_template")
        if (category != null) {
            show(category.categoryName, category.templates ?: emptyList(), intent.getIntExtra("key_select_position", 0))
            return
        }
        val routes = intent.getBooleanExtra("key_routes", false)
        // Without a parseable category id, setup ends here and the page stays empty.
        val categoryId = (if (routes) intent.getStringExtra("key_template") else intent.getStringExtra("extra_id"))?.toLongOrNull() ?: return
        // The selection here is a template id as text, not a position, even though with routes it
        // comes from key_select_position.
        val selected = if (routes) intent.getStringExtra("key_select_position") else intent.getStringExtra("selected")
        val title = intent.getStringExtra(if (routes) "key_title" else "extra_title")
        scope.launch {
            val loaded = withContext(Dispatchers.IO) {
                // An exception from the fetch gives an empty list instead of crashing.
                runCatching { TemplateCacheManager.fetchTemplates(categoryId).items }.getOrDefault(emptyList())
            }
            // indexOfFirst gives -1 when no id matches; coercing it to 0 opens on the first
            // template.
            show(title, loaded, loaded.indexOfFirst { it.id == selected }.coerceAtLeast(0))
        }
    }

    private fun show(title: String?, items: List<StickerInfo>, position: Int) {
        templates = items
        findViewById<TextView>(R.id.tv_title).text = title
        adapter.setData(items)
        // An out-of-range position, including any position on an empty list, leaves the list at
        // its start.
        if (position in items.indices) list.scrollToPosition(position)
    }

    fun shownTemplate(): StickerInfo? {
        val manager = list.layoutManager as LinearLayoutManager
        // Falls back to the first partly visible item when none is fully visible; -1 on an empty
        // list becomes 0, and getOrNull then returns null.
        val position = manager.findFirstCompletelyVisibleItemPosition().takeIf { it >= 0 } ?: manager.findFirstVisibleItemPosition()
        return templates.getOrNull(if (position < 0) 0 else position)
    }

    private fun useShownTemplate() {
        val template = shownTemplate() ?: return
        val task = DownloadTask()
        task.id = template.id
        task.from = "template_detail"
        // indexOf compares with equals, and the position is sent as text.
        task.position = templates.indexOf(template).toString()
        CutoutEditActivity.launchTemplate(this, task, template)
    }

    override fun onDestroy() {
        // Cancelling stops a pending fetch from calling show after the activity is gone.
        scope.cancel()
        super.onDestroy()
    }
}
