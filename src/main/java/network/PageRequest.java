package network;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Timeout;

/**
 * A page load of the WebView seen as an HTTP call, so that it can be traced like the app's own
 * calls: it responds when the page has finished, with the status, size and type given then.
 */
public class PageRequest implements Call {
    private final Request request;
    private Callback callback;
    private Response response;
    private boolean canceled;

    public PageRequest(String method, String url) {
        this.request = new Request.Builder().url(url).method(method, null).build();
    }

    /**
     * Completes the call; a callback that is enqueued later gets the response at once.
     */
    public synchronized void finish(int status, long size, String contentType) {
        response = new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(status)
                .message("")
                .header("Content-Length", Long.toString(size))
                .body(ResponseBody.create(new byte[0], MediaType.parse(contentType)))
                .build();
        deliver();
    }

    private void deliver() {
        if (callback != null && response != null) {
            Callback target = callback;
            callback = null;
            try {
                target.onResponse(this, response);
            } catch (IOException e) {
                target.onFailure(this, e);
            }
        }
    }

    @NonNull
    @Override
    public Request request() {
        return request;
    }

    @NonNull
    @Override
    public Response execute() throws IOException {
        throw new IOException("A page load is only enqueued");
    }

    @Override
    public synchronized void enqueue(@NonNull Callback responseCallback) {
        callback = responseCallback;
        deliver();
    }

    @Override
    public synchronized void cancel() {
        canceled = true;
    }

    @Override
    public synchronized boolean isExecuted() {
        return callback != null || response != null;
    }

    @Override
    public synchronized boolean isCanceled() {
        return canceled;
    }

    @NonNull
    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }

    @NonNull
    @Override
    public Call clone() {
        return new PageRequest(request.method(), request.url().toString());
    }
}
