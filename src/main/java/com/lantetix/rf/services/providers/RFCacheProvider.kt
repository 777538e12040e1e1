/*
 * Keeps a per-user copy of a profile photo and a 512-float signature in the app cache, and reports
 * or frees cache space. The save, load and remove methods derive the same file prefix from the
 * user id, so they read and write the same pair of files under the "rf_users" folder. A load fills
 * the user's photo and signature only when the stored signature is similar enough to the one the
 * user already has. Cleanup walks every file under the cache directory and deletes by age or
 * unconditionally, depending on the level.
 */
package com.lantetix.rf.services.providers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.system.Os

import com.lantetix.core.entities.user.RFUser
import com.lantetix.rf.R

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.UUID

import kotlin.math.sqrt

object RFCacheProvider {

	private const val clearThreshold1 = 43200000L	// 12hrs
	private const val clearThreshold2 = 21600000L	// 6hrs

	const val LEVEL_SAFE = 0	// Remove just leave files in last 12 hrs
	const val LEVEL_EUCLID = 1	// Remove just leave files in last 6 hrs
	const val LEVEL_KETER = 2	// Remove ALL

	fun createCache(context: Context): File {
		// Only the "junk" directory is created here; the returned "junk" file inside it is not.
		return File(getCacheDir(context, "junk"), "junk")
	}

	fun getCacheSize(context: Context): Long {
		return getAllCacheFile(context.cacheDir).map { f -> f.length() }
			.sum()
	}

	fun clearCache(context: Context, level: Int): Single<Long> {
		val now = System.currentTimeMillis()
		// The file list is built on the calling thread when clearCache is called, and the deletes
		// run on the io scheduler. The user cache files are included, so LEVEL_KETER also removes
		// them.
		return Observable.fromIterable(getAllCacheFile(context.cacheDir))
			.observeOn(Schedulers.io())
			.map { f ->
				var remove = false
				val size = f.length()
				when (level) {
					LEVEL_SAFE -> {
						// Example: a 1000-byte file last touched 13 hours ago is deleted and
						// counts 1000 here; at 7 hours old it is kept, but LEVEL_EUCLID would
						// delete it.
						if ((now - getLastModifyTime(f)) > clearThreshold1) {
							remove = f.delete()
						}
					}
					LEVEL_EUCLID -> {
						if ((now - getLastModifyTime(f)) > clearThreshold2) {
							remove = f.delete()
						}
					}
					LEVEL_KETER -> {
						remove = f.delete()
					}
					else -> {
						// An unknown level makes the returned Single fail instead of emitting a
						// total.
						throw Exception("Not Supported level, should be one of #LEVEL_SAFE / #LEVEL_EUCLID / #LEVEL_KETER")
					}
				}

				// A file counts toward the freed bytes only if the delete succeeded.
				if (!remove) 0L else size
			}
			.toList()
			.map { list ->
				list.fold(0L) { acc, addition -> acc + addition }
			}
	}

	/**
	 * Save cache to a user specific location
	 */
	fun saveCache(context: Context, user: RFUser): Observable<Boolean> {
		return Observable.just(user)
			.observeOn(Schedulers.io())
			.map {
				val rootFile = getCacheDir(context, userCacheFolder)
				// The name-based UUID depends only on the userId bytes, so the same user always
				// maps to the same file names across calls.
				val fileNamePrefix =
					UUID.nameUUIDFromBytes(it.userId.toByteArray()).toString().replace('-', '_')
				var photoSaved = false
				var signatureSaved = false

				try {
					if (it.profilePicture != null) {
						val iCacheFile = getCacheFile(rootFile, fileNamePrefix, "jpg")
						val fosPhoto = FileOutputStream(iCacheFile)
						it.profilePicture?.let { b ->
							val max = context.resources.getDimensionPixelSize(R.dimen.round_img_xl)

							// The JPEG is written at quality 75 after the image is scaled down to
							// the xl round-image size.
							scaleTo(b, max)?.compress(Bitmap.CompressFormat.JPEG, 75, fosPhoto)
						}

						fosPhoto.flush()
						fosPhoto.close()
						photoSaved = true
					}

					if (it.signature != null) {
						val iSigFile = getCacheFile(rootFile, fileNamePrefix, "rfsig")
						val signatureFile = RandomAccessFile(iSigFile.absolutePath, "rw")
						val signatureChannel = signatureFile.channel
						// 512 floats take 2048 bytes. The float view writes through to the byte
						// buffer without moving its position, so the channel write sends all 2048
						// bytes, big-endian.
						val byteBuffer = ByteBuffer.allocate(SIGNATURE_SIZE * 4)	// Floats

						byteBuffer.asFloatBuffer().put(it.signature)

						signatureChannel.write(byteBuffer)
						byteBuffer.rewind()
						signatureChannel.close()
						signatureFile.close()
						signatureSaved = true
					}

					return@map photoSaved || signatureSaved
				} catch (ignore: Throwable) {
					// On any failure this is false unless both parts were already written.
					return@map false || (photoSaved && signatureSaved)
				}
			}
	}

	/**
	 * Try load cache related to the [user], if matched, the related object in the [user] will be filled.
	 */
	fun loadCache(context: Context, user: RFUser): Observable<Boolean> {
		return Observable.create { emitter ->
			val rootFile = getCacheDir(context, userCacheFolder)
			val fileNamePrefix =
				UUID.nameUUIDFromBytes(user.userId.toByteArray()).toString().replace('-', '_')
			try {
				val sigFile = getCacheFile(rootFile, fileNamePrefix, "rfsig")

				// getCacheFile creates the file if it is missing, so an empty file means nothing
				// was saved; that file is deleted.
				val localSignature = if (sigFile.exists() && sigFile.length() > 0) {
					FloatArray(SIGNATURE_SIZE).also {
						val signatureFile = RandomAccessFile(sigFile.absolutePath, "r")
						val signatureChannel = signatureFile.channel
						val byteBuffer = ByteBuffer.allocate(SIGNATURE_SIZE * 4)	// Floats

						byteBuffer.clear()

						signatureChannel.read(byteBuffer)

						byteBuffer.rewind()
						byteBuffer.asFloatBuffer().get(it)
						signatureChannel.close()
						signatureFile.close()
					}
				} else {
					sigFile.delete()
					null
				}

				val signatureMatch = if (localSignature != null && user.signature != null) {
					// The score is the cosine similarity mapped to 0..1, so 0.975 requires a
					// cosine of at least 0.95.
					signatureCompare(localSignature, user.signature!!) >= .975f
				} else {
					// If the user has no signature of its own, any stored signature counts as a
					// match.
					localSignature != null
				}

				if (signatureMatch) {
					val photoFile = getCacheFile(rootFile, fileNamePrefix, "jpg")

					user.profilePicture = if (photoFile.exists() && photoFile.length() != 0L) {
						FileInputStream(photoFile).use { BitmapFactory.decodeStream(it) }
					} else {
						photoFile.delete()
						null
					}
					// On a match, the cached photo and signature overwrite the values the user
					// held.
					user.signature = localSignature
				}

				emitter.onNext(signatureMatch)
				emitter.onComplete()
			} catch (ignore: Throwable) {
				emitter.tryOnError(ignore)
			}
		}
	}

	/**
	 * Try remove the local cache of a [RFUser]
	 */
	fun removeCache(context: Context, user: RFUser): Observable<Boolean> {
		// The emitter always sends true whether or not the deletes succeed. getCacheFile creates
		// missing files first, so both exists() checks pass.
		return Observable.create { emitter ->
			val rootFile = getCacheDir(context, userCacheFolder)
			val fileNamePrefix =
				UUID.nameUUIDFromBytes(user.userId.toByteArray()).toString().replace('-', '_')
			try {
				val sigFile = getCacheFile(rootFile, fileNamePrefix, "rfsig")

				if (sigFile.exists()) {
					sigFile.delete()
				}

				val photoFile = getCacheFile(rootFile, fileNamePrefix, "jpg")

				if (photoFile.exists()) {
					photoFile.delete()
				}

				emitter.onNext(true)
				emitter.onComplete()
			} catch (ignore: Throwable) {
				emitter.tryOnError(ignore)
			}
		}
	}

//=======================================
//         Utility or Sub Function
//=======================================

	internal fun getCacheDir(context: Context, dirName: String): File {
		return File(context.cacheDir, dirName).also { if (!it.exists()) it.mkdir() }
	}

	internal fun getCacheFile(dir: File, filename: String, suffix: String = ""): File {
		// This creates an empty file as a side effect. With the default suffix, the name ends in a
		// bare dot.
		return File(dir, "$filename.$suffix").also { if (!it.exists()) it.createNewFile() }
	}

	/**
	 * Recursion is depth-first and only regular files are collected, so cleanup never deletes
	 * directories. A directory whose listing returns null is skipped.
	 */
	private fun getAllCacheFile(f: File): List<File> {
		val result = mutableListOf<File>()

		if (f.isFile) {
			result.add(f)
		}

		if (f.isDirectory) {

			f.listFiles()?.let {
				for (child in it) {
					result.addAll(getAllCacheFile(child))
				}
			}
		}

		return result
	}

	internal fun getLastModifyTime(file: File): Long {
		// st_atime is in seconds, callers compare against milliseconds
		return Os.lstat(file.absolutePath).st_atime * 1000
	}

	internal fun scaleTo(b: Bitmap, maxSide: Int): Bitmap {
		if (maxSide <= 0) return b

		// Example: for 2000x1000 with maxSide 500, the factor is 500/1000 = 0.5, giving 1000x500,
		// so the shorter side equals maxSide. An image with either side already within maxSide is
		// returned unscaled.
		if (b.width > maxSide && b.height > maxSide) {
			val scaleFactor = maxSide.toFloat() / when {
				b.width < b.height -> b.width
				else -> b.height
			}
			return Bitmap.createScaledBitmap(
				b,
				(b.width * scaleFactor).toInt(),
				(b.height * scaleFactor).toInt(),
				true
			)
        }

		return b
	}

	private fun signatureCompare(a: FloatArray, b: FloatArray): Float {
		if (a.size != SIGNATURE_SIZE) throw Exception("Not Comparable")
		if (a.size != b.size) throw Exception("Not Comparable")

		var result = 0f
		var aLength = 0f
		var bLength = 0f

		for (index in 0 until SIGNATURE_SIZE) {
			val A = a[index]
			val B = b[index]
			result += (A * B)
			aLength += (A * A)
			bLength += (B * B)
		}

		aLength = sqrt(aLength)
		bLength = sqrt(bLength)

		// Compute Similarity
		result = result / aLength / bLength

		// Map range from [-1,1] to [0,1]
		return (result + 1) / 2
	}

	private const val SIGNATURE_SIZE = 512
	private const val userCacheFolder = "rf_users"
}
