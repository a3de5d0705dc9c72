/*
 * Keeps a JavaScript core file in the app's private files directory and reads, writes and deletes
 * it on the IO dispatcher. Every core-file method gets its path from getCoreJSFilePath, which
 * builds the path once, caches it in coreJSFilePath and creates the folder on that first call.
 * getCoreJSFromFile prefers the stored file and falls back to a bundled asset when no stored copy
 * can be read. deleteSharedJSIfSdkVersionUpdated deletes the stored file when a saved build number
 * differs from a constant, so the next load comes from the asset.
 */
package app.core

import android.content.Context
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StorageHelper(private val applicationContext: Context) : CoreJSStorage {

    private val externalFolder = "hyprMX_js"
    private val coreJSFileName = "hyprMX_sdk_core.js"
    private val coreJSAssetFileName = "sdk_core.min.js"
    private lateinit var coreJSFilePath: String

    /**
     * Runs on the caller's dispatcher, unlike the methods that wrap their work in withContext.
     */
    override suspend fun fileExists(path: String): Boolean {
        return File(path).exists()
    }

    /**
     * FileOutputStream opens without append, so any existing content is replaced. The parent
     * folder must already exist, and the result is false only when an IOException is thrown.
     */
    override suspend fun writeToFile(path: String, content: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                FileOutputStream(File(path)).bufferedWriter().use { out ->
                    out.write(content)
                }
            } catch (e: IOException) {
                HyprMXLog.e("Failed writing to file.")
                return@withContext false
            }
            true
        }
    }

    override suspend fun getCoreJSFilePath(): String =
        withContext(Dispatchers.IO) {
            // The path is built only on the first call, and later calls return the cached string.
            if (!::coreJSFilePath.isInitialized) {
                val folderPath = "${applicationContext.filesDir.absolutePath}/$externalFolder".also {
                    val file = File(it)
                    if (!file.exists()) {
                        // Creates the folder so that writeToFile can open the file inside it.
                        file.mkdirs()
                    }
                }
                coreJSFilePath = "$folderPath/$coreJSFileName"
            }
            coreJSFilePath
        }

    override suspend fun writeToCoreJSFile(content: String): Boolean =
        withContext(Dispatchers.IO) {
            HyprMXLog.d("writetoCoreJSFile")
            val path = getCoreJSFilePath()
            writeToFile(path, content)
        }

    /**
     * Only FileNotFoundException turns into null; any other IOException reaches the caller.
     */
    override suspend fun readFile(path: String): String? {
        val file = File(path)
        try {
            return FileInputStream(file).bufferedReader().use {
                it.readText()
            }
        } catch (e: FileNotFoundException) {
            HyprMXLog.e("Error reading file for path $path", e)
            return null
        }
    }

    override suspend fun isCoreJSFileExist(): Boolean {
        val path = getCoreJSFilePath()
        return fileExists(path)
    }

    override suspend fun readCoreJSFile(): String? =
        withContext(Dispatchers.IO) {
            getCoreJSFilePath().let { path ->
                readFile(path)
            }
        }

    override suspend fun getCoreJSFromFile(): String =
        withContext(Dispatchers.IO) {
            var coreJSString: String? = null
            if (isCoreJSFileExist()) {
                coreJSString = readCoreJSFile()
            }

            // This is null when the file is absent or readFile returned null. The asset read then
            // throws if the asset itself is missing.
            if (coreJSString == null) {
                coreJSString =
                    applicationContext.assets.open(coreJSAssetFileName).bufferedReader().use { it.readText() }
            }

            coreJSString
        }

    override suspend fun deleteCoreJSFile(): Boolean =
        withContext(Dispatchers.IO) {
            val path = getCoreJSFilePath()
            val file = File(path)
            try {
                // File.delete returns false when there is no file, so a missing file also gives
                // false.
                file.delete()
            } catch (e: SecurityException) {
                HyprMXLog.e("Failed to delete core JS file", e)
                false
            }
        }

    override suspend fun deleteSharedJSIfSdkVersionUpdated() {
        withContext(Dispatchers.IO) {
            applicationContext.getSharedPreferences(
                "hyprmx_prefs_internal",
                Context.MODE_PRIVATE
            ).apply {
                val storedVersion =
                    getInt("sdk_build_version", 0)
                // A first run has no stored value and reads the default 0, so it also deletes the
                // file and records 235.
                if (storedVersion != 235) {
                    // If SDK version updated since last initialization, force shared JS file deletion
                    deleteCoreJSFile()
                    // The new number is saved whatever deleteCoreJSFile returned, so a failed
                    // delete is not retried on later calls.
                    edit().putInt("sdk_build_version", 235)
                        .apply()
                }
            }
        }
    }
}
