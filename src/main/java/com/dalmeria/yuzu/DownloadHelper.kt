/*
 * Downloads a URL into a local file, resuming from the file's current length with an HTTP Range
 * request. Progress goes to a listener on the UI thread, and the first 64 KiB of the file are
 * XOR-transformed once that much has been written. The same object also acts as a holder: other
 * methods reuse its untyped field mDownloadListener and its flag mDownloading. isRtl uses the flag
 * as the default text direction, and the print methods cast the field to RealWeakMemoryCache and
 * append characters to its array. The constructor used sets classId, the field and the flag
 * together, and this fixes which role an instance can play.
 */
package com.dalmeria.yuzu

import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.text.TextDirectionHeuristicsCompat.FirstStrong

import coil.memory.RealWeakMemoryCache

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL

import kotlinx.serialization.json.internal.ESCAPE_MARKERS
import kotlinx.serialization.json.internal.ESCAPE_STRINGS

class DownloadHelper {

    /**
     * Untyped, so each role stores its own object. A non-null value of the wrong type makes the
     * first cast in download, isRtl or print throw ClassCastException.
     */
    @JvmField
    var mDownloadListener: Any? = null

    /**
     * Volatile, so a clear from nextItem on another thread reaches the read loop in download. It
     * must be true before download starts, or no bytes are read.
     */
    @Volatile
    @JvmField
    var mDownloading = false

    /**
     * Blocking, so call it from a worker thread. A file of 1000 bytes sends Range bytes=1000- and
     * appends after offset 1000. Success is reported only when the byte count equals totalLength
     * exactly. A mismatch or an exception posts showDownloadFailed to the main thread instead.
     */
    fun download(file: File, url: String) {
        var currentLength: Long = 0
        var totalLength: Long = 0
        if (file.exists()) {
            currentLength = file.length()
        }
        var connection: HttpURLConnection? = null
        var raf: RandomAccessFile? = null
        var inputStream: InputStream? = null

        // Applies to the calling thread and is not reset when this method returns.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
        try {
            // Spaces are percent-encoded by hand because java.net.URL does not encode them. The
            // connection bypasses any system proxy.
            connection = URL(url.replace(" ", "%20")).openConnection(Proxy.NO_PROXY) as HttpURLConnection
            // A static setting, so it affects every HttpURLConnection in the process, not only
            // this one.
            HttpURLConnection.setFollowRedirects(true)
            connection?.connectTimeout = 5000
            connection?.readTimeout = 12000
            connection?.requestMethod = "GET"
            connection?.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*")
            connection?.setRequestProperty("Accept-Language", "zh-CN")
            connection?.setRequestProperty("Referer", url)
            connection?.setRequestProperty("Charset", "UTF-8")
            // identity asks for an unencoded body, so Content-Length and the Range offset count
            // the same bytes that reach the disk.
            connection?.setRequestProperty("Accept-Encoding", "identity")
            connection?.setRequestProperty("Range", "bytes=$currentLength-")
            connection?.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)")
            connection?.setRequestProperty("Connection", "Keep-Alive")

            inputStream = connection?.inputStream
            val contentLength = connection?.getHeaderField("Content-Length")
            if (!contentLength.isNullOrEmpty()) {
                // With a range request, Content-Length covers only the remaining bytes. The bytes
                // already on disk are added, so 1000 existing plus 4000 remaining gives 5000. A
                // non-numeric header throws here and lands in the catch block.
                totalLength = java.lang.Long.parseLong(contentLength) + currentLength
            } else {
                // 分块传输没有长度头时，以游戏信息中的文件大小为准
                totalLength = (this.mDownloadListener as DownloadCompleteListener?)?.expectedSize ?: 0
            }
            var buffer = ByteArray(1024 * 64)
            raf = RandomAccessFile(file, "rw")
            var isFileHeader = true
            val fileHeader = ByteArray(1024 * 64)
            var currentHeaderLength: Long = 0

            // Only a file shorter than 64 KiB still counts toward the header. A longer file starts
            // with isFileHeader false, and its first 64 KiB are left untouched.
            if (file.length() < 0 || file.length() >= 1024 * 64) {
                isFileHeader = false
            } else {
               currentHeaderLength = file.length()
            }
            // New bytes are appended after whatever is already in the file.
            raf?.seek(file.length())

            var len = 0
            var lastTime = System.currentTimeMillis()
            while (mDownloading && inputStream?.read(buffer, 0, buffer.size).also { len = it ?: -1 } != -1) {
                // Checked again after read, which can block for up to the 12 s read timeout. A
                // clear during that wait drops the chunk just read without writing it.
                if (!mDownloading) {
                    break
                }
                raf?.write(buffer, 0, len)

                // Once the file holds at least 64 KiB, the first 64 KiB are read back, passed
                // through encrypt and written over themselves. The pointer then returns to the
                // file end. Example: chunks of 40000 and 30000 bytes reach 70000, so bytes 0–65535
                // are transformed and writing resumes at 70000.
                if (isFileHeader) {
                    currentHeaderLength += len
                    if (currentHeaderLength >= 1024 * 64) {
                        raf?.seek(0)
                        raf?.read(fileHeader, 0, 1024 * 64)
                        raf?.seek(0)
                        val encryptedFileHeader = encrypt(fileHeader)
                        raf?.write(encryptedFileHeader, 0, encryptedFileHeader.size)
                        raf?.seek(currentHeaderLength)
                        isFileHeader = false
                    }
                }

                // Counts all bytes in the file, including those present before this call.
                currentLength += len
                //如果间隔750ms回调一次
                val currentTime = System.currentTimeMillis()
                // Limits progress callbacks to at most one per 750 ms. progress and total are
                // copied into vals so the posted Runnable reports this pass's numbers.
                if (currentTime - lastTime > 750) {
                    lastTime = currentTime
                    Log.i("Download", "currentLength=$currentLength,totalLength=$totalLength")
                    val listener = this.mDownloadListener as DownloadCompleteListener?
                    if (listener != null) {
                        val progress = currentLength
                        val total = totalLength
                        listener.activity.runOnUiThread(Runnable {
                            listener.onProgress(progress, total)
                        })
                    }
                }
            }

            //校验文件
            if (currentLength != totalLength) {
                // Counts differ when the stream ended early or the loop was stopped. They also
                // differ when no length was known and totalLength stayed 0.
                val listener = this.mDownloadListener as DownloadCompleteListener?
                if (listener != null) {
                    // 在主线程读取对话框：它由先投递到主线程的任务创建
                    val handler = Handler(Looper.getMainLooper())
                    handler.post(Runnable {
                        listener.activity.mDownloadProgressDialog?.showDownloadFailed()
                    })
                }
                return
            }else{
                val listener = this.mDownloadListener as DownloadCompleteListener?
                if (listener != null) {
                    // Runs on the download thread, unlike onProgress and the failure dialog, which
                    // go to the main thread.
                    listener.onSuccess()
                }
            }
        } catch (e: Exception) {
            // Reached on connect or read timeouts (5 s and 12 s) and on any I/O error. The partial
            // file stays on disk, so the next call resumes from its length.
            e.printStackTrace()
            val listener = this.mDownloadListener as DownloadCompleteListener?
            if (listener != null) {
                // 在主线程读取对话框：它由先投递到主线程的任务创建
                val handler = Handler(Looper.getMainLooper())
                handler.post(Runnable {
                    listener.activity.mDownloadProgressDialog?.showDownloadFailed()
                })
            }
        } finally {
            // Runs on every exit, including the early return after a length mismatch. Errors while
            // closing are ignored.
            try {
                raf?.close()
                inputStream?.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * The STATE values form the tri-state result used by isRtl. NO_ESCAPE and WRITE_UNICODE are
     * compared against ESCAPE_MARKERS entries in printQuoted.
     */
    companion object {
        private const val STATE_TRUE = 0
        private const val STATE_FALSE = 1
        private const val STATE_UNKNOWN = 2

        private const val NO_ESCAPE: Byte = 0
        private const val WRITE_UNICODE: Byte = 1

        @JvmStatic
        fun encrypt(src: ByteArray): ByteArray {
            if (src.size == 0) return src
            val keys = "shiba_2019062118".toCharArray()
            val length = keys.size
            val dest = ByteArray(src.size)

            for (i in src.indices) {
                dest[i] = (src[i].toInt() xor keys[i % length].code).toByte()
            }
            return dest
        }
    }


    /**
     * Read only by toString, where 5 is the only special value. The constructors set 1 or 6.
     */
    @JvmField
    var classId = 0

    /**
     * Makes a running download loop exit at its next check. It also makes defaultIsRtl return
     * false.
     */
    fun nextItem() {
        mDownloading = false
    }

    fun defaultIsRtl(): Boolean {
        return mDownloading
    }

    /**
     * Scans the first count characters, and the first one with LTR or RTL directionality decides.
     * Example: "12 abc" with count 6 reaches 'a' and returns false, while "123" finds nothing
     * strong and falls back to defaultIsRtl. Throws if count is negative or longer than str.
     */
    fun isRtl(str: CharSequence?, count: Int): Boolean {
        if (str == null || count < 0 || str.length - count < 0) {
            throw IllegalArgumentException()
        }
        // A null field skips the scan. A non-null field that is not FirstStrong makes this cast
        // throw.
        if (this.mDownloadListener as FirstStrong? == null) {
            return defaultIsRtl()
        }
        // the first strongly directional character decides
        var result = STATE_UNKNOWN
        var i = 0
        while (i < count && result == STATE_UNKNOWN) {
            result = isRtlText(Character.getDirectionality(str[i]))
            i += 1
        }
        when (result) {
            STATE_TRUE -> {
                return true
            }
            STATE_FALSE -> {
                return false
            }
            else -> {
                return defaultIsRtl()
            }
        }
    }

    /**
     * Digits, spaces, punctuation and other weak or neutral classes map to STATE_UNKNOWN, so the
     * scan in isRtl continues past them.
     */
    private fun isRtlText(directionality: Byte): Int {
        when (directionality) {
            Character.DIRECTIONALITY_LEFT_TO_RIGHT,
            Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING,
            Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE -> return STATE_FALSE
            Character.DIRECTIONALITY_RIGHT_TO_LEFT,
            Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC,
            Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING,
            Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE -> return STATE_TRUE
            else -> return STATE_UNKNOWN
        }
    }

    constructor()
    /**
     * Sets all three fields directly. The type of target decides which of the casting methods can
     * be called afterwards.
     */
    constructor(classId: Int, target: Any?, downloading: Boolean) {
        this.classId = classId
        this.mDownloadListener = target
        this.mDownloading = downloading
    }

    /**
     * Sets up the writer role used by print and printQuoted, with classId 6 and the flag true.
     */
    constructor(writer: RealWeakMemoryCache) {
        classId = 6
        this.mDownloadListener = writer
        this.mDownloading = true
    }

    /**
     * The field is non-null here, so isRtl scans characters rather than returning the default at
     * once.
     */
    constructor(target: FirstStrong, downloading: Boolean) {
        classId = 1
        this.mDownloadListener = target
        this.mDownloading = downloading
    }

    /**
     * For classId 5, returns FALL_THROUGH when the flag is set and otherwise the field's text,
     * which is "null" when the field is unset. Other ids use the default Object text.
     */
    override fun toString(): String {
        return when (classId) {
            5 -> if (mDownloading) {
                "FALL_THROUGH"
            } else {
                mDownloadListener.toString()
            }
            else -> super.toString()
        }
    }

    fun space() {
    }

    /**
     * Appends the decimal text through write. Every print overload casts the field and so needs
     * the RealWeakMemoryCache role.
     */
    fun print(b: Byte)  {
        (mDownloadListener as RealWeakMemoryCache).write(b.toString())
    }

    fun print(s: Short)  {
        (mDownloadListener as RealWeakMemoryCache).write(s.toString())
    }

    fun print(i: Int)  {
        (mDownloadListener as RealWeakMemoryCache).write(i.toString())
    }

    fun print(l: Long)  {
        (mDownloadListener as RealWeakMemoryCache).write(l.toString())
    }

    /**
     * Reserves one slot, stores the char directly in the backing array and advances size.
     */
    fun print(c: Char)  {
        (mDownloadListener as RealWeakMemoryCache).apply {
            ensureTotalCapacity(size, 1)
            array[size++] = c
        }
    }

    fun print(s: String)  {
        (mDownloadListener as RealWeakMemoryCache).write(s)
    }

    /**
     * The whole string is first copied between quotes in one step, then scanned. If no character
     * needs escaping, only the closing quote is added. Otherwise the text is rewritten one
     * character at a time from the first escaped character, over that copy. Example: a"b finds '"'
     * at offset+1 and writes \"b before the closing quote.
     */
    fun printQuoted(string: String) {
        val writer = mDownloadListener as RealWeakMemoryCache
        val strLen = string.length
        val bufferLen = strLen + 2
        // Reserves strLen + 2 slots so both quotes fit without escaping.
        writer.ensureTotalCapacity(writer.size, bufferLen)
        val array = writer.array
        val start = writer.size
        val offset = start + 1
        array[start] = '"'
        string.toCharArray(array, offset, 0, strLen)
        val last = offset + strLen
        for (i in offset until last) {
            val c = array[i]
            // Characters whose code lies past the marker table never need escaping.
            if (c.code < ESCAPE_MARKERS.size && ESCAPE_MARKERS[c.code] != NO_ESCAPE) {
                // write the rest of the string char by char, escaping where needed
                var sz = i
                // i2 is the string index that matches array position i, and sz is the write
                // position.
                var i2 = i - offset
                while (i2 < strLen) {
                    // Two slots cover a backslash pair. The unicode case reserves its own length
                    // below.
                    writer.ensureTotalCapacity(sz, 2)
                    val c1 = string[i2]

                    val escape1 = if (c1.code < ESCAPE_MARKERS.size) ESCAPE_MARKERS[c1.code] else NO_ESCAPE
                    when (escape1) {
                        NO_ESCAPE -> writer.array[sz++] = c1
                        WRITE_UNICODE -> {
                            // Every WRITE_UNICODE code needs a non-null ESCAPE_STRINGS entry, or
                            // the !! throws.
                            val str = ESCAPE_STRINGS[c1.code]!!
                            writer.ensureTotalCapacity(sz, str.length)
                            str.toCharArray(writer.array, sz, 0, str.length)
                            sz = str.length + sz
                            writer.size = sz
                        }
                        else  -> {
                            // Any other marker is the escape character itself, written after a
                            // backslash.
                            writer.array[sz] = '\\'
                            writer.array[sz + 1] = escape1.toInt().toChar()
                            sz += 2
                            writer.size = sz
                        }
                    }
                    i2++
                }
                writer.ensureTotalCapacity(sz, 1)
                writer.array[sz] = '"'
                // Setting size here also covers plain characters, which were written without
                // updating size.
                writer.size = sz + 1
                return
            }
        }
        // The strLen + 2 reservation already leaves room for the closing quote at last.
        array[last] = '"'
        writer.size = last + 1
    }

    fun unIndent() {

    }
}
