package defPackage

/**
 * Told how a store material's download goes: onStatusChanged(7) once its dialog shows, 6 when it
 * failed; onSuccess when the material is in.
 */
interface DownloadStatusListener {
    fun onStatusChanged(status: Int)

    fun onSuccess()
}
