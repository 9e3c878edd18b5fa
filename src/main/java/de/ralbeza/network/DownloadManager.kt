/*
 * Downloads an HTTP URI into the shared Downloads collection through MediaStore and shows a
 * notification whose progress bar follows the bytes read. setup creates the low-importance
 * channel, which must exist on Android O and later before the notifications can appear.
 * startDownload runs download on an IO scope and returns that scope so the caller can cancel it.
 * download copies the app's HTTP client and adds a network interceptor that wraps each response
 * body in ProgressResponseBody, which reports running byte totals to a DownloadProgressManager.
 * The file name comes from Content-Disposition, a MediaStore row is inserted, the body is copied
 * into it, and the manager is then told done or failed.
 */
package de.ralbeza.network

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import de.ralbeza.CentralStation
import de.ralbeza.R
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer
import ru.gildor.coroutines.okhttp.await

object DownloadManager {

    private const val TAG = "DownloadManager"

    /**
     * Shared by setup's channel and DownloadProgressManager's builder, so both must use the same
     * value.
     */
    private const val CHANNEL_ID = "downloads"

    @JvmStatic
    fun setup(context: Context) {
        // Notification channels exist only from API 26; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.channel_download_name)
            val description = context.getString(R.string.channel_download_description)
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.Q)
    fun startDownload(context: Context, uri: Uri): CoroutineScope {
        // The scope is returned so the caller can cancel it; the copy loop checks for cancellation
        // between chunks.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        scope.launch {
            download(context, uri)
        }
        return scope
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private suspend fun download(context: Context, uri: Uri) {
        val request = Request.Builder()
                .url(uri.toString())
                .build()
        val progressManager = DownloadProgressManager(context)
        // Requires the application object to be a CentralStation. newBuilder derives a client from
        // the shared one, so the interceptor and the 10-second timeouts apply only to this
        // download.
        val httpClient = (context.applicationContext as CentralStation).httpClient
                .newBuilder()
                .addNetworkInterceptor { chain: Interceptor.Chain ->
                    val originalResponse: Response = chain.proceed(chain.request())
                    // As a network interceptor, it wraps the body so every later read by the
                    // consumer goes through the counting source. requireNotNull throws if the
                    // response has no body.
                    originalResponse.newBuilder()
                            .body(ProgressResponseBody(
                                    requireNotNull(originalResponse.body),
                                    progressManager
                            )).build()
                }
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()

        // await resumes once the headers arrive; the body is streamed later, during the copy.
        val response = httpClient.newCall(request).await()

        val contentDisposition: String? = response.header("Content-Disposition")
        // Without this header the response is closed to release the connection, and no MediaStore
        // row is created.
        if (contentDisposition == null) {
            Log.e(TAG, "Content-Disposition Header missing")
            response.close()
            return
        }

        // For attachment; filename="report.pdf" this yields report.pdf. If the marker is missing,
        // substringAfter returns the whole header, so a value of inline becomes the name inline.
        // Only a value like filename="" gives a blank result.
        var fileName = contentDisposition.substringAfter("filename=\"").substringBefore('\"')
        if (fileName.isBlank()) {
            fileName = uri.lastPathSegment ?: UUID.randomUUID().toString()
        }

        // The setter also puts the name into the notification title.
        progressManager.fileName = fileName

        val details: ContentValues = ContentValues().apply {
            put(MediaStore.DownloadColumns.TITLE, fileName)
            put(MediaStore.DownloadColumns.DISPLAY_NAME, fileName)
            put(MediaStore.DownloadColumns.MIME_TYPE, response.header("Content-Type"))
            // If Content-Length is absent, null is stored for the size.
            put(
                MediaStore.DownloadColumns.SIZE,
                response.header("Content-Length")?.toLong()
            )
        }

        // insert returns null if the row cannot be created, and requireNotNull then throws
        // IllegalArgumentException.
        val destinationUri: Uri =
                requireNotNull(context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, details))
        Log.d(TAG, "Writing $fileName to $destinationUri")
        try {
            // Reading byteStream pulls bytes through ProgressResponseBody, so the notification
            // updates while the copy runs.
            response.body?.byteStream()?.let {
                it.copyToProviderUri(context, destinationUri)
            }
            progressManager.done(destinationUri)
        } catch (e: IOException) {
            // If Download was cancelled or broke off, delete the created provider entry
            context.contentResolver.delete(destinationUri,  null, null)
            progressManager.failed()
        }
    }

    /**
     * The copy blocks the calling thread inside suspendCancellableCoroutine and resumes with the
     * number of bytes written. An IOException from a read or write propagates to the caller.
     */
    suspend fun InputStream.copyToProviderUri(
        context: Context,
        uri: Uri
    ): Long {
        return suspendCancellableCoroutine { coroutine ->
            context.contentResolver.openOutputStream(uri)?.use {
                var bytesCopied = 0L
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var bytes = this.read(buffer)
                // read returns -1 at end of stream. Cancelling stops the loop after the current
                // chunk.
                while (bytes >= 0 && !coroutine.isCancelled) {
                    it.write(buffer, 0, bytes)
                    bytesCopied += bytes
                    bytes = this.read(buffer)
                }
                coroutine.resume(bytesCopied)
            } ?: coroutine.resumeWithException(IOException("No output stream for $uri"))
            // The network stream is closed after resuming, and any close error is ignored.
            this.closeQuietly()
        }
    }

    /**
     * Passes type and length through from the wrapped body and counts bytes as the source is read.
     */
    private class ProgressResponseBody(
        private val responseBody: ResponseBody,
        private val progressListener: ProgressListener
    ) : ResponseBody() {
        private var bufferedSource: BufferedSource? = null
        override fun contentType(): MediaType? {
            return responseBody.contentType()
        }

        override fun contentLength(): Long {
            return responseBody.contentLength()
        }

        override fun source(): BufferedSource {
            // The wrapped source is created once and cached, so repeated source() calls share one
            // buffer and one running total. Wrapping it again would restart the count.
            if (bufferedSource == null) {
                bufferedSource = wrapSource(responseBody.source()).buffer()
            }
            return bufferedSource!!
        }

        private fun wrapSource(source: Source): Source {
            return object : ForwardingSource(source) {
                var totalBytesRead = 0L
                override fun read(sink: Buffer, byteCount: Long): Long {
                    val bytesRead = super.read(sink, byteCount)
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                    // This runs on every read, including the final -1 read, which repeats the last
                    // total. The length may be -1 when the server sends no size.
                    progressListener.update(totalBytesRead, responseBody.contentLength())
                    return bytesRead
                }
            }
        }
    }

    interface ProgressListener {
        fun update(bytesRead: Long, contentLength: Long)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private class DownloadProgressManager(private val context: Context) : ProgressListener {

        companion object {
            /**
             * The counter is shared by all managers, so concurrent downloads get distinct
             * notification ids, starting at 1.
             */
            @JvmStatic private val notificationCounter = AtomicInteger()
        }
        private val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)
        private val notificationId: Int = notificationCounter.incrementAndGet()

        /**
         * Ongoing keeps the user from swiping the notification away while the download runs.
         */
        private var notification: NotificationCompat.Builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentText(context.getString(R.string.notification_download_starts))
                .setSmallIcon(R.drawable.ic_crm)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)


        var contentType: String? = null
        var contentSize: Long = 0L
        /**
         * The setter only changes the builder; the title shows the next time notify is called.
         */
        var fileName: String? = null
            set(value) {
                field = value
                notification.setContentTitle(fileName)
                        .setContentText(context.getString(R.string.notification_download_in_progress))
            }
        var file: File? = null

        init {
            // Progress uses a 1000-step scale and stays indeterminate until update receives a
            // positive length.
            notification.setProgress(0, 1000, true)
            notificationManager.notify(notificationId, notification.build())
            Log.d(TAG, "Download started...")
        }

        /**
         * Clears the percentage and the bar and makes the notification dismissible. It then opens
         * a viewer for the saved file right away and also attaches the same intent to the
         * notification.
         */
        fun done(providerUri: Uri) {
            notification.setContentText(context.getString(R.string.notification_download_finished))
                    .setContentInfo(null)
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .setAutoCancel(true)

            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                setDataAndType(providerUri, contentType)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(intent)

            // FLAG_ONE_SHOT lets the tap intent fire only once; FLAG_IMMUTABLE keeps other apps
            // from changing it.
            notification.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE))
            notificationManager.notify(notificationId, notification.build())
        }

        fun failed() {
            // Same cleanup as done, but with no intent, because the row was already deleted.
            notification.setContentText(context.getString(R.string.notification_download_failed))
                .setContentInfo(null)
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true)
            notificationManager.notify(notificationId, notification.build())
        }

        override fun update(bytesRead: Long, contentLength: Long) {
            // A length of -1 means the server sent no size, and an empty body has no progress to
            // show, so the indeterminate bar set in init stays up.
            if (contentLength <= 0L) {
                // do nothing
            } else {
                contentSize = contentLength
                // Multiplying before dividing keeps precision in Long arithmetic: 2500 of 10000
                // bytes gives 250, shown as 25%. A notification is posted for each read.
                val progress = (1000 * bytesRead / contentLength).toInt()
                val percentage = String.format("%d%%", progress / 10)
                notification.setContentInfo(percentage).setProgress(1000, progress, false)
                notificationManager.notify(notificationId, notification.build())
            }
        }
    }
}
