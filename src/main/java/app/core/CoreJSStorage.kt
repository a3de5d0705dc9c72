package app.core

/**
 * Storage of the core script: the stored file, with the packaged asset as the fallback.
 */
interface CoreJSStorage : ExtraDependencies {
    suspend fun fileExists(path: String): Boolean

    suspend fun writeToFile(path: String, content: String): Boolean

    suspend fun getCoreJSFilePath(): String

    suspend fun writeToCoreJSFile(content: String): Boolean

    suspend fun readFile(path: String): String?

    suspend fun isCoreJSFileExist(): Boolean

    suspend fun readCoreJSFile(): String?

    suspend fun getCoreJSFromFile(): String

    suspend fun deleteCoreJSFile(): Boolean

    suspend fun deleteSharedJSIfSdkVersionUpdated()
}
