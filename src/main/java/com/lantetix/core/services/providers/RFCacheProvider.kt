/*
 * Deletes files under the app's cache directory by age level and reports how many bytes were
 * freed. clearCache builds the full file list on the caller's thread. It then switches to the IO
 * scheduler and deletes each file whose lstat time is older than 12h (LEVEL_SAFE) or 6h
 * (LEVEL_EUCLID), or every file (LEVEL_KETER). Finally it sums the lengths of the files that were
 * actually deleted. Helpers for cache subdirectories and bitmap downscaling sit alongside.
 */
package com.lantetix.core.services.providers

import android.content.Context
import android.graphics.Bitmap
import android.system.Os
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File

object RFCacheProvider {
    const val LEVEL_SAFE = 0x00
    const val LEVEL_EUCLID = 0x01
    const val LEVEL_KETER = 0x02
    /**
     * 12h is 43,200,000 ms and 6h is 21,600,000 ms.
     */
    private const val clearThreshold1 = 3600L * 1000L * 12 // in millis
    private const val clearThreshold2 = 3600L * 1000L * 6 // in millis

    fun clearCache(context: Context, level: Int): Single<Long> {
        // Taken once, so every file is compared against the same instant.
        val currentTime = System.currentTimeMillis()

        val rootDir = context.cacheDir

        return Observable.fromIterable(getAllCacheFile(rootDir))
            .observeOn(Schedulers.io())
            .map { file ->
                val len = file.length()
                // The length is read before deleting, because a deleted file reports 0. A file
                // adds its length only when delete returns true. For example, a 100-byte file 13h
                // old adds 100 under LEVEL_SAFE, but 0 if it is 5h old. An unknown level throws,
                // which fails the Single.
                return@map if (when (level) {
                        LEVEL_SAFE -> {
                            // 12h
                            val lastModifyTime = getLastModifyTime(file)
                            if (currentTime - lastModifyTime > clearThreshold1) {
                                file.delete()
                            } else false
                        }
                        LEVEL_EUCLID -> {
                            // 6h
                            val lastModifyTime = getLastModifyTime(file)
                            if (currentTime - lastModifyTime > clearThreshold2) {
                                file.delete()
                            } else false
                        }
                        LEVEL_KETER -> {
                            file.delete()
                        }
                        else -> throw Exception("Not Supported level, should be one of #LEVEL_SAFE / #LEVEL_EUCLID / #LEVEL_KETER")
                    }
                ) len else 0L
            }.toList().map {
                // Adds up the per-file byte counts, giving 0 when nothing was deleted or the cache
                // is empty.
                it.fold(0L) { acc, i ->
                    acc + i
                }
            }
    }

    /**
     * Returns the named subdirectory, creating it if missing. The result of mkdir is not checked.
     */
    private fun getCacheDir(context: Context, dirName: String): File{
        return File(context.cacheDir, dirName).also { file ->
            if (file.exists() == false){
                file.mkdir()
            }
        }
    }

    /**
     * Only regular files are collected, so directories themselves are never deleted. A directory
     * whose listFiles returns null is skipped.
     */
    private fun getAllCacheFile(f: File): List<File> {
        val list = ArrayList<File>()
        if (f.isFile) {
            list.add(f)
        }
        if (f.isDirectory) {
            f.listFiles()?.forEach {
                list.addAll(getAllCacheFile(it))
            }
        }
        return list
    }

    // st_atime is in seconds; converted to millis to match currentTimeMillis
    internal fun getLastModifyTime(file: File):Long {
        // lstat does not follow symbolic links, so a link's own timestamp is used.
        return Os.lstat(file.absolutePath).st_atime * 1000L
    }

    private fun scaleTo(bitmap: Bitmap, maxSide: Int): Bitmap{
        if (maxSide <= 0){
            return bitmap
        }

        // Scales so the shorter side becomes maxSide, but only when both sides exceed it. For
        // example, 4000x3000 with maxSide 1000 gives r = 1000/3000 and a 1333x1000 result. A
        // 4000x800 bitmap with maxSide 1000 is returned unchanged.
        return if (bitmap.width > maxSide && bitmap.height > maxSide) {
            val r: Float =
                maxSide.toFloat() / if (bitmap.width < bitmap.height) bitmap.width else bitmap.height
            Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * r).toInt(),
                (bitmap.height * r).toInt(),
                true
            )
        } else {
            bitmap
        }
    }
}
