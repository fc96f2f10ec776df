package quanodor

/**
 * Marker contract for the template feed view. It declares nothing beyond BaseContract.
 */
interface TemplateFeedView : BaseContract
