package quanodor

/** A record of the profile's template list tapped: made from a template, or the user's own creation. */
interface TemplateRecordClickListener {
    fun setSelected(templateUseRecord: TemplateUseRecord, fromTemplate: Boolean)
}
