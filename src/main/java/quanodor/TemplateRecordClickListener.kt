package quanodor

/** The profile's name for the used-template list's contract (ProfileActionHandler), TemplateSelectionView. */
typealias TemplateRecordClickListener = TemplateSelectionView
