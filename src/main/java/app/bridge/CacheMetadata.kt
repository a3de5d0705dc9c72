package app.bridge

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * A small disk cache: each entry is a set of files `<key>.<index>` in [directory], one per value,
 * so an entry written in one session is found again by the next [open] of the same directory.
 * A value is written to `<key>.<index>.tmp` and only takes its name on [Editor.commit].
 */
class CacheMetadata private constructor(
    val directory: File,
    private val valueCount: Int
) : Closeable {

    var isClosed = false
        private set

    private val editing = mutableSetOf<String>()

    private fun valueFile(key: String, index: Int) = File(directory, "$key.$index")

    private fun checkNotClosed() {
        if (isClosed) throw IllegalStateException("cache is closed")
    }

    /** The entry for [key], or null when any of its values is missing or being written first. */
    @Synchronized
    @Throws(IOException::class)
    fun get(key: String): Snapshot? {
        checkNotClosed()
        val files = (0 until valueCount).map { valueFile(key, it) }
        if (files.any { !it.isFile }) return null
        return Snapshot(files.map { it.length() }.toLongArray())
    }

    /** An editor for [key], or null while another edit of it is open. */
    @Synchronized
    @Throws(IOException::class)
    fun edit(key: String, expectedSequenceNumber: Long): Editor? {
        checkNotClosed()
        if (!editing.add(key)) return null
        return Editor(key)
    }

    /** Deletes the entry; false when it had no value on disk. */
    @Synchronized
    @Throws(IOException::class)
    fun remove(key: String): Boolean {
        checkNotClosed()
        if (key in editing) return false
        var removed = false
        for (i in 0 until valueCount) {
            val file = valueFile(key, i)
            if (file.exists()) {
                if (!file.delete()) throw IOException("failed to delete $file")
                removed = true
            }
        }
        return removed
    }

    /** Bytes held by committed values. */
    @Synchronized
    fun size(): Long =
        directory.listFiles()?.filter { it.isFile && !it.name.endsWith(TMP) }?.sumOf { it.length() } ?: 0L

    @Synchronized
    fun flush() = checkNotClosed()

    @Synchronized
    override fun close() {
        isClosed = true
        editing.clear()
    }

    @Synchronized
    private fun completeEdit(key: String, success: Boolean) {
        try {
            for (i in 0 until valueCount) {
                val tmp = File(directory, "$key.$i$TMP")
                if (success && tmp.exists()) {
                    val target = valueFile(key, i)
                    target.delete()
                    if (!tmp.renameTo(target)) throw IOException("failed to rename $tmp")
                } else {
                    tmp.delete()
                }
            }
            if (!success) {
                for (i in 0 until valueCount) valueFile(key, i).delete()
            }
        } finally {
            editing.remove(key)
        }
    }

    /** Lengths in bytes of an entry's values, by index. */
    class Snapshot(val lengths: LongArray) : Closeable {
        override fun close() = Unit
    }

    inner class Editor(private val key: String) {
        /** True when writing a value failed; [commit] then drops the entry. */
        var hasErrors = false
            private set
        private var done = false

        @Throws(IOException::class)
        fun newOutputStream(index: Int): OutputStream {
            if (index !in 0 until valueCount) throw IllegalArgumentException("no value $index")
            val stream = FileOutputStream(File(directory, "$key.$index$TMP"))
            return object : FilterOutputStream(stream) {
                override fun write(b: ByteArray, off: Int, len: Int) = guard { out.write(b, off, len) }
                override fun write(b: Int) = guard { out.write(b) }
                override fun flush() = guard { out.flush() }
                override fun close() = guard { out.close() }
            }
        }

        private inline fun guard(block: () -> Unit) {
            try {
                block()
            } catch (e: IOException) {
                hasErrors = true
            }
        }

        /** Publishes the written values, or drops the entry when a write failed. */
        @Throws(IOException::class)
        fun commit() {
            if (done) throw IllegalStateException("edit already completed")
            done = true
            completeEdit(key, !hasErrors)
        }

        @Throws(IOException::class)
        fun abort() {
            if (done) return
            done = true
            completeEdit(key, false)
        }
    }

    companion object {
        private const val TMP = ".tmp"

        /**
         * Opens the cache in [directory], creating it if needed; values of earlier sessions stay,
         * unfinished writes are dropped. Entries are never evicted, whatever [maxSize].
         */
        @JvmStatic
        @Throws(IOException::class)
        fun open(directory: File, appVersion: Int, valueCount: Int, maxSize: Long): CacheMetadata {
            if (valueCount <= 0) throw IllegalArgumentException("valueCount <= 0")
            if (!directory.isDirectory && !directory.mkdirs()) {
                throw IOException("cannot create $directory")
            }
            directory.listFiles()?.filter { it.name.endsWith(TMP) }?.forEach { it.delete() }
            return CacheMetadata(directory, valueCount)
        }
    }
}
