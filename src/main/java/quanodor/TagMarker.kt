package quanodor

/**
 * 标识接口
 */
interface TagMarker
