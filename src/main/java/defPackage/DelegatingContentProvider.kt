/*
 * Wraps another ContentProvider and puts off setting it up until first use. The outer provider
 * reports success from onCreate without touching the inner one, and it keeps the ProviderInfo
 * passed to attachInfo. Every forwarding method (queries, getType, writes, files, batch and call)
 * runs ensureInitialized, then hands its arguments to the inner provider unchanged.
 * ensureInitialized attaches the stored info to the inner provider once, guarded by a volatile
 * flag and a lock on the inner provider. attachInfo must run before any forwarded call, and
 * shutdown reaches the inner provider only if it was attached.
 */
package defPackage

import android.content.ContentProvider
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentValues
import android.content.Context
import android.content.OperationApplicationException
import android.content.pm.ProviderInfo
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import java.io.FileNotFoundException

abstract class DelegatingContentProvider(
    private val innerProvider: ContentProvider
) :
    ContentProvider() {
    /**
     * This flag is written only inside the synchronized block; being volatile lets the unlocked
     * first check in ensureInitialized see an attach finished by another thread.
     */
    @Volatile
    private var initialized = false

    private var providerInfo: ProviderInfo? = null

    override fun attachInfo(context: Context, info: ProviderInfo) {
        // The framework calls attachInfo on the outer provider, and the superclass call runs this
        // provider's own onCreate, so the info has to be kept here for the later inner attach.
        super.attachInfo(context, info)
        // Track the ProviderInfo rather than attaching it until load time
        this.providerInfo = info
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        // Each override below follows the same pattern: attach the inner provider if needed, then
        // return its result as is.
        ensureInitialized()
        return innerProvider.query(uri, projection, selection, selectionArgs, sortOrder)
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
        cancellationSignal: CancellationSignal?
    ): Cursor? {
        ensureInitialized()
        return innerProvider.query(
            uri, projection, selection, selectionArgs, sortOrder,
            cancellationSignal
        )
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        queryArgs: Bundle?,
        cancellationSignal: CancellationSignal?
    ): Cursor? {
        ensureInitialized()
        return innerProvider.query(uri, projection, queryArgs, cancellationSignal)
    }

    override fun getType(uri: Uri): String? {
        ensureInitialized()
        return innerProvider.getType(uri)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        ensureInitialized()
        return innerProvider.insert(uri, values)
    }

    override fun bulkInsert(uri: Uri, values: Array<ContentValues>): Int {
        ensureInitialized()
        return innerProvider.bulkInsert(uri, values)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        ensureInitialized()
        return innerProvider.delete(uri, selection, selectionArgs)
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        ensureInitialized()
        return innerProvider.update(uri, values, selection, selectionArgs)
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        ensureInitialized()
        return innerProvider.openFile(uri, mode)
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(
        uri: Uri,
        mode: String,
        signal: CancellationSignal?
    ): ParcelFileDescriptor? {
        ensureInitialized()
        return innerProvider.openFile(uri, mode, signal)
    }

    @Throws(FileNotFoundException::class)
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        ensureInitialized()
        return innerProvider.openAssetFile(uri, mode)
    }

    @Throws(FileNotFoundException::class)
    override fun openAssetFile(
        uri: Uri,
        mode: String,
        signal: CancellationSignal?
    ): AssetFileDescriptor? {
        ensureInitialized()
        return innerProvider.openAssetFile(uri, mode, signal)
    }

    @Throws(OperationApplicationException::class)
    override fun applyBatch(operations: ArrayList<ContentProviderOperation>): Array<ContentProviderResult?> {
        ensureInitialized()
        return innerProvider.applyBatch(operations)
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        ensureInitialized()
        return innerProvider.call(method, arg, extras)
    }

    /**
     * Skips the inner shutdown when no call ever triggered the attach, since the inner provider
     * was never set up.
     */
    override fun shutdown() {
        if (initialized) {
            innerProvider.shutdown()
        }
    }

    /**
     * Returns true without creating the inner provider; its setup waits for the first forwarded
     * call.
     */
    override fun onCreate(): Boolean {
        return true
    }

    /**
     * If this provider hasn't been initialized yet, initialize it.
     */
    private fun ensureInitialized() {
        // Attach the inner provider if it hasn't been initialized yet.
        if (!initialized) {
            // Locking on the inner provider serialises concurrent first calls, and the second
            // check stops a thread that waited on the lock from attaching again.
            synchronized(innerProvider) {
                if (!initialized) {
                    // Throws if attachInfo has not stored the info yet. The flag is set only after
                    // the attach returns, so a failing attach leaves it false and the next call
                    // tries again.
                    attachInnerProvider(providerInfo!!)
                    initialized = true
                }
            }
        }
    }

    /**
     * Attaches the given provider info to the wrapped provider; called once from [ensureInitialized].
     */
    protected fun attachInnerProvider(info: ProviderInfo) {
        innerProvider.attachInfo(context, info)
    }
}
