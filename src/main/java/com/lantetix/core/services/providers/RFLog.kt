/*
 * RFLog buffers log lines in memory and appends them to files in the app's private storage. The e
 * and d methods pass each entry to addToLog, which adds the same text to two vectors: one for
 * daily files under logs and one for a single trip.log under trip_logs. saveLog swaps out both
 * vectors, writes their contents, and then deletes daily files that are eight days old or older.
 * The loaders and renameAndCopyLog call saveLog first, so the files they read include entries
 * still held in memory. Entries also go to Logcat, but only while a debugger is attached.
 */
package com.lantetix.core.services.providers

import android.content.Context
import android.os.Build
import android.os.Debug
import android.util.Log
import com.google.gson.Gson
import com.lantetix.core.LanteTix
import com.lantetix.core.entities.RFHttpResponse
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.Vector

object RFLog {
    private const val TAG_EVENT = "event"
    private const val TAG_VALUE = "value"
    private const val TAG_TIME = "time"
    private const val LOG_FILE_EXTENTION = "log"
    private const val TRIP_LOG_NAME = "trip.log"
    /**
     * 60,000 ms, which is one minute between automatic saves.
     */
    private const val LOG_SAVING_INTERVAL = 60*1000L
    /**
     * 691,200,000 ms, which is eight days of retention for daily files.
     */
    private const val LOG_PURGE_INTERVAL = 8*24*60*60*1000L

    /**
     * Each entry is a pair of its epoch-millisecond timestamp and its formatted text. saveLog
     * replaces the vector with a new one instead of clearing it, and that replacement happens
     * under the object's lock.
     */
    private var logs = Vector<Pair<Long, String>>()
    private var tripLogs = Vector<Pair<Long, String>>()
    /**
     * This is set when the object is initialised, so the first automatic save comes a minute after
     * first use or at the next UTC day boundary.
     */
    private var lastLogSaveTime = System.currentTimeMillis()

    private fun getDeviceInfo(): String{
        return "Device Information : \n" +
                "Android API : ${Build.VERSION.SDK_INT}\n" +
                "Brand : ${Build.BRAND}\n" +
                "Model : ${Build.MODEL}\n" +
                "Manufacture : ${Build.MANUFACTURER}"
    }

    /**
     * Pending entries are saved before listing, and only files ending in .log are returned. If
     * listFiles gives null, the result is an empty list.
     */
    fun loadSavedLog(context: Context): List<File> {
        saveLog(context)
        return logDirectory(context).listFiles()?.filter {
            it?.extension == LOG_FILE_EXTENTION
        } ?: listOf()
    }

    fun loadSavedTripLog(context: Context): List<File> {
        saveLog(context)
        return tripLogDirectory(context).listFiles()?.filter {
            it?.extension == LOG_FILE_EXTENTION
        } ?: listOf()
    }

    /**
     * This method shares the object's monitor with addToLog, which calls it while already holding
     * the lock. Swapping the vectors first means entries added later go to fresh buffers.
     */
    @Synchronized
    fun saveLog(context: Context): Boolean {
        val savingLogs = logs.also {
            logs = Vector()
        }
        val savingTripLogs = tripLogs.also {
            tripLogs = Vector()
        }
        lastLogSaveTime = System.currentTimeMillis()
        val cache : HashMap<String, BufferedWriter> = HashMap()
        val tripCache : HashMap<String, BufferedWriter> = HashMap()
        // The formatter uses the default time zone. The tab at the end separates the timestamp
        // from the message in each written line.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS\t", Locale.ENGLISH)
        for(i in savingLogs.indices) {
            val date = format.format(Date(savingLogs[i].first))
            val log = savingLogs[i].second
            // The first 11 characters are the yyyy-MM-dd part plus the tab. Used as the cache key,
            // this opens one writer per calendar day even when a batch spans midnight.
            val datePart = date.substring(0,11)
            val writer = cache[datePart] ?: run {
                val file = getLog(context, savingLogs[i].first)
                // The stream is opened in append mode, so each save adds to what is already in the
                // day's file.
                val newWriter = BufferedWriter(OutputStreamWriter(FileOutputStream(file, true)))
                cache[datePart] = newWriter
                newWriter
            }
            writer.append(date).append(log).append('\n')
        }
        for(i in savingTripLogs.indices) {
            val date = format.format(Date(savingTripLogs[i].first))
            val log = savingTripLogs[i].second
            // A constant key means every trip entry shares one writer on trip.log, whatever its
            // date.
            val datePart = TRIP_LOG_NAME
            val writer = tripCache[datePart] ?: run {
                val file = getTripLog(context, savingTripLogs[i].first)
                val newWriter = BufferedWriter(OutputStreamWriter(FileOutputStream(file, true)))
                tripCache[datePart] = newWriter
                newWriter
            }
            writer.append(date).append(log).append('\n')
        }

        // Writers are flushed and closed only after both loops. Each file is opened once per save,
        // not once per entry.
        cache.values.forEach { it.flush() }
        cache.values.forEach { it.close() }
        cache.clear()
        tripCache.values.forEach { it.flush() }
        tripCache.values.forEach { it.close() }
        tripCache.clear()
        savingLogs.clear()
        savingTripLogs.clear()
        purgeLog(context)
        return true
    }

    /**
     * A file's age is measured from local midnight of the date in its name. For example, a file
     * dated eight days ago is deleted at any time of day today, because its age is at least
     * 691,200,000 ms.
     */
    fun purgeLog(context: Context){
        val currentTime = System.currentTimeMillis()
        logDirectory(context).listFiles { _, fileName ->
            val format = SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH)
            format.timeZone = TimeZone.getDefault()
            try {
                currentTime - (format.parse(fileName.substringBeforeLast('.'))?.time ?: 0L) >= LOG_PURGE_INTERVAL
            }catch(t: Throwable){
                true
            }

        }?.forEach {
            it.delete()
        }

    }

    // Empties the current trip log without deleting it
    fun purgeTripLog(context: Context) {
        val date = Date()
        val format = SimpleDateFormat("yyyy_MM_dd", Locale.getDefault())
        format.timeZone = TimeZone.getDefault()
        format.format(date)
        // The filter matches only trip.log, so per-trip copies made by renameAndCopyLog are kept.
        tripLogDirectory(context).listFiles { file -> file.name == TRIP_LOG_NAME }?.forEach {
            it.writeText("")
        }
    }

    // Deletes every stored trip log except the current one
    fun clearTripLogs(context: Context) {
        val date = Date()
        val format = SimpleDateFormat("yyyy_MM_dd", Locale.getDefault())
        format.timeZone = TimeZone.getDefault()
        format.format(date)
        Log.d("RFLog_test", "clearTripLogs executed..")
        // This builds the path directly instead of calling tripLogDirectory, so a missing folder
        // is not created here.
        val folder = File(context.filesDir, "trip_logs")
        if (folder.exists() && folder.isDirectory) {
            folder.listFiles()?.forEach { file ->
                if (file.isFile && file.name != TRIP_LOG_NAME) {
                    Log.d("RFLog_test", "File ${file.name} removed.")
                    file.delete()
                }
            }
        }
    }

    fun e(title: String, error: Throwable){
        e(title, "", error)
    }
    /**
     * The stack trace is written into a string that starts with a newline, so in the file the
     * trace begins below the header line.
     */
    fun e(title: String, tag: String,  error: Throwable){
        val errors = StringWriter()
        errors.append('\n')
        error.printStackTrace(PrintWriter(errors))
        val str = with(errors) { buffer.toString() }
        addToLog("ERROR", title, tag, str)
        if (Debug.isDebuggerConnected()) {
            Log.e(title, tag, error)
        }
    }

    fun e(title: String, error: String){
        addToLog("ERROR", title, "", error)
        if (Debug.isDebuggerConnected()) {
            Log.e(title, error)
        }
    }

    fun d(title: String, debugInfo: String){
        addToLog("DEBUG", title, "", debugInfo)
        if (Debug.isDebuggerConnected()) {
            Log.d(title, debugInfo)
        }
    }

    /**
     * The response body is serialised with Gson and logged as an ERROR entry under the title
     * NETWORK, after the request URL.
     */
    fun reportError(path: String, endPoint: String, body: RFHttpResponse<*>) {
        e("NETWORK", "url : $path/$endPoint\n${Gson().toJson(body)}" )
    }

    @Synchronized
    private fun addToLog(type: String, title: String, tag: String,  str: String) {
        val currentTime = System.currentTimeMillis()
        // Read before the new entry is added. This is the time of the last save, or of startup
        // when nothing has been saved yet.
        val lastTripSaveTime = lastLogSaveTime
        val lastSaveTime = lastLogSaveTime
        tripLogs.add(
            Pair(
                currentTime,
                "$type@$title${if (tag.isBlank()) "" else "($tag)"}\t$str"
            )
        )
        logs.add(
            Pair(
                currentTime,
                "$type@$title${if (tag.isBlank()) "" else "($tag)"}\t$str"

            )
        )
        // Flush to disk when the interval has passed or the day has changed
        if(currentTime - lastTripSaveTime > LOG_SAVING_INTERVAL || (currentTime/86400000L != lastTripSaveTime/86400000L)){
            // If there is no application context, the method returns early and the entries stay
            // buffered until a later call can save them.
            val context = LanteTix.INSTANCE?.appContext ?: return
            saveLog(context)
        }
        if(currentTime - lastSaveTime > LOG_SAVING_INTERVAL || (currentTime/86400000L != lastSaveTime/86400000L)){
            LanteTix.INSTANCE?.appContext?.let {
                saveLog(it)
            }
        }
    }


    private fun getLog(context: Context, date : Long): File {
        val format = SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH)
        format.timeZone = TimeZone.getDefault()
        val folder = logDirectory(context)
        // The file is named by the entry's local date, for example a name ending in _dd.log.
        val file = File(folder, "${format.format(Date(date))}.$LOG_FILE_EXTENTION")
        if(!file.exists()) {
            file.createNewFile()
        }

        return file
    }

    private fun getTripLog(context: Context, date : Long): File {
        val format = SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH)
        format.timeZone = TimeZone.getDefault()
        val folder = tripLogDirectory(context)
        // The timestamp is not used for the name, so every trip entry lands in the same trip.log.
        val file = File(folder, TRIP_LOG_NAME)
        if(!file.exists()) {
            file.createNewFile()
        }

        return file
    }

    private fun tripLogDirectory(context: Context): File {
        val folder = File(context.applicationContext.filesDir, "trip_logs")
        // If a plain file occupies the folder's path, it is removed so the directory can be
        // created.
        if(folder.exists() && !folder.isDirectory) {
            folder.delete()
        }
        if(!folder.exists()){
            folder.mkdir()
        }
        return folder
    }

    private fun logDirectory(context: Context): File {
        val folder = File(context.applicationContext.filesDir, "logs")
        if(folder.exists() && !folder.isDirectory) {
            folder.delete()
        }
        if(!folder.exists()){
            folder.mkdir()
        }
        return folder
    }

    fun renameAndCopyLog(tripLog: String, tripId: String, context: Context) {
        // Saving first makes the copy include entries that are still only in memory.
        saveLog(context)
        val folder = tripLogDirectory(context)
        val sourceFile = File(folder, TRIP_LOG_NAME)
        val targetFile = File(folder, "${tripId}_log.log")
        Log.d("RFLog_", "sourceFile: $sourceFile")
        Log.d("RFLog_", "targetFile: $targetFile")
        // The copy overwrites any earlier file for the same trip, and trip.log itself is left in
        // place. Kotlin's copyTo throws if trip.log does not exist.
        sourceFile.copyTo(targetFile, true)
    }
}
