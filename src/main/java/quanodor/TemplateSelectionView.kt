/*
 * View contract that marks a template use record selected or not.
 */
package quanodor

interface TemplateSelectionView : BaseContract, TagMarker {
    fun setSelected(templateUseRecord: TemplateUseRecord, selected: Boolean)
}
