/*
 * Shows the user's stories in a two-column list where they can be selected and deleted, and acts
 * as the view for StoryListPresenter. The presenter is attached in onCreate and asked to load
 * stories. It then calls back through the StoryView methods to switch the ExceptionLayout state,
 * fill the adapter and report selection changes. The isEditMode flag decides what a list tap does
 * and whether the edit button may show, and enterEditMode and exitEditMode switch the same title
 * and footer views in opposite directions. Deletion goes through a ConfirmDialog that is built
 * once, cached and reused, and opens only while the delete bar is marked selected.
 */
package com.ellevan.activity

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.bean.Story
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.statistics.StatisticsEvents
import defPackage.CommonTitleBar
import defPackage.ConfirmDialog
import defPackage.ExceptionLayout
import quanodor.ListUtils
import quanodor.StoryListAdapter
import quanodor.StoryListPresenter
import quanodor.StoryView

class MyStoryActivity : BaseActivity(), StoryView {
    /**
     * Set in onCreate before initViews runs; every use goes through ?. and does nothing while it
     * is null.
     */
    private var presenter: StoryListPresenter? = null
    private var adapter: StoryListAdapter? = null
    /**
     * True between enterEditMode and exitEditMode; the item click listener and setStories both
     * read it.
     */
    private var isEditMode = false
    /**
     * Read from the "form_source" intent extra; null when the extra is absent.
     */
    private var source: String? = null
    /**
     * Built on the first delete tap by createDeleteDialog and reused afterwards; the dialog's own
     * listener dismisses it through this field.
     */
    private var deleteDialog: ConfirmDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_my_story

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before loadData, which asks it for stories, and before any tap
        // on the views that initViews wires up.
        presenter = StoryListPresenter().also { attachPresenter(it) }
        source = intent.getStringExtra("form_source")
        initViews()
        loadData()
    }

    override fun onStart() {
        super.onStart()
        StatisticsEvents.trackDeepEvent("story_history_page")
    }

    override fun showLoading() {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.LOADING)
    }

    override fun showContent() {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.DATA)
    }

    /**
     * An empty list still uses the DATA state; the empty message comes from inflating a ViewStub,
     * and the edit button is hidden because there is nothing to edit.
     */
    override fun showEmpty() {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.DATA)
        adapter?.setData(ListUtils.emptyList())
        findViewById<ViewStub>(R.id.view_stub_no_story).inflate()
        findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
    }

    override fun showError() {
        findViewById<ExceptionLayout>(R.id.exception_layout).setLayoutState(ExceptionLayout.LayoutState.ERROR)
    }

    override fun setStories(stories: List<Story>) {
        // During edit mode the edit button stays hidden whatever the list size; exitEditMode sets
        // it again from presenter.hasStories().
        if (!isEditMode) {
            findViewById<TextView>(R.id.tv_edit).visibility = if (stories.isNotEmpty()) View.VISIBLE else View.GONE
        }
        adapter?.setData(stories)
    }

    /**
     * showDeleteDialog opens the dialog only while the delete bar is selected, so selected=false
     * makes a delete tap do nothing.
     */
    override fun showRefreshing(selected: Boolean) {
        findViewById<LinearLayout>(R.id.ll_my_story_delete).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_my_story_delete).isSelected = selected
    }

    override fun updateStory(position: Int, story: Story) {
        // Passing the story as a payload rebinds only that row; the select-all label is then
        // refreshed from the presenter's state.
        adapter?.notifyItemChanged(position, story)
        findViewById<TextView>(R.id.tv_select_all).text =
                if (presenter?.isAllSelected() == true) getString(R.string.deselect)
                else getString(R.string.select_all)
    }

    override fun refreshStories() {
        exitEditMode()
    }

    private fun initViews() {
        val titleBar = findViewById<CommonTitleBar>(R.id.title_bar)
        titleBar.setBackClickListener { onBackPressed() }

        findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            StatisticsEvents.trackPositionChange(
                "story_history_page",
                null,
                "edit")
            enterEditMode()
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { exitEditMode() }

        findViewById<TextView>(R.id.tv_select_all).setOnClickListener {
            StatisticsEvents.trackPositionChange(
                "story_history_page",
                null,
                "select_all")
            toggleSelectAll()
        }

        findViewById<LinearLayout>(R.id.ll_my_story_delete).setOnClickListener {
            StatisticsEvents.trackPositionChange(
                "story_history_page",
                null,
                "delete")
            showDeleteDialog()
        }

        // In edit mode a tap toggles the item's selection, otherwise it opens the story.
        adapter = StoryListAdapter().apply {
            setItemClickListener { position ->
                if (isEditMode) {
                    presenter?.toggleSelection(position)
                } else {
                    presenter?.openStory(position)
                }
            }
        }

        // The decoration gives even positions the 14dp gap on the left and half of it on the
        // right, odd positions the reverse, and 15dp below every item.
        findViewById<RecyclerView>(R.id.rv_my_story).apply {
            addItemDecoration(ItemSpacingDecoration())
            // Inside apply the bare name adapter would mean the RecyclerView's own property, so
            // the activity field is named explicitly.
            adapter = this@MyStoryActivity.adapter
        }
    }

    private fun enterEditMode() {
        isEditMode = true
        findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
        findViewById<View>(R.id.view_edit).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_select_all).text = getString(R.string.select_all)
        findViewById<TextView>(R.id.tv_select_all).visibility = View.VISIBLE
        // Starts unselected, so a delete tap is ignored until the presenter reports a selection
        // through showRefreshing.
        findViewById<LinearLayout>(R.id.ll_my_story_delete).isSelected = false
        findViewById<LinearLayout>(R.id.ll_my_story_delete).visibility = View.VISIBLE

        // Every row changes how it is drawn, so the whole list is rebound rather than single
        // items.
        adapter?.setShowSelection(isEditMode)
        adapter?.notifyDataSetChanged()
    }

    private fun toggleSelectAll() {
        presenter?.toggleSelectAll()
        // After the toggle the label follows the presenter: all selected shows deselect, anything
        // else shows select all.
        val isAllSelected = presenter?.isAllSelected() == true
        findViewById<TextView>(R.id.tv_select_all).text =
            if (isAllSelected) getString(R.string.deselect) else getString(R.string.select_all)
    }

    private fun loadData() {
        presenter?.loadStories()
    }

    private fun showDeleteDialog() {
        if (!findViewById<LinearLayout>(R.id.ll_my_story_delete).isSelected) {
            return
        }
        val dialog = deleteDialog ?: createDeleteDialog()
        dialog.show(supportFragmentManager, null)
    }

    private fun createDeleteDialog(): ConfirmDialog {
        val dialog = ConfirmDialog.newInstance(
            this,
            resources.getString(R.string.edit_delete),
            resources.getString(R.string.my_story_delete_warning_dialog_title),
            8,
            resources.getString(R.string.cancel),
            resources.getString(R.string.confirm),
            true,
            true
        )
        dialog.setListener(object : ConfirmDialog.Listener {
            override fun onConfirm(from: Int) {
                presenter?.deleteSelectedStories()
                // Dismisses through the cached field, which createDeleteDialog sets before
                // returning, so it refers to this same dialog.
                deleteDialog?.dismiss()
            }

            override fun onCancel(from: Int) {
                deleteDialog?.dismiss()
            }
        })
        dialog.isCancelable = true
        deleteDialog = dialog
        return dialog
    }

    private fun exitEditMode() {
        isEditMode = false
        findViewById<TextView>(R.id.tv_edit).visibility =
            if (presenter?.hasStories() == true) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_select_all).text = getString(R.string.select_all)
        findViewById<TextView>(R.id.tv_select_all).visibility = View.GONE
        findViewById<View>(R.id.view_edit).visibility = View.GONE
        findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_my_story_delete).isSelected = false
        findViewById<LinearLayout>(R.id.ll_my_story_delete).visibility = View.GONE

        // Selection is cleared in the presenter before rows stop showing it, so the next
        // enterEditMode starts with nothing selected.
        presenter?.deselectAll()
        adapter?.setShowSelection(false)
        adapter?.notifyDataSetChanged()
    }
}
