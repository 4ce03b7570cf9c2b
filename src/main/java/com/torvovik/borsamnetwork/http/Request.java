/*
 * Runs one HTTP call to a JSON service, either on the calling thread through execute or on a
 * shared pool through enqueue. Both paths open the connection via openConnection, which picks
 * prepareGet or preparePost by method. Both then read a 200 body into a TorvovikResponse. Its
 * code, msg and data come from the top-level JSON keys, and its entity comes from the global
 * Converter when a target class is set. enqueue keeps its FutureTask so that cancel can interrupt
 * it and deliver can drop callbacks for a cancelled request. Params, body, timeouts and target
 * class are read when the call runs, so they must be set before it.
 */
package com.torvovik.borsamnetwork.http;

import android.os.Handler;

import com.torvovik.borsamnetwork.bean.TorvovikResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Request<T> {
    private String url;

    private Map<String, String> params;

    private HttpMethod method = HttpMethod.GET;

    /**
     * Milliseconds, so 10 * 1000 is ten seconds; TorvovikHttpUtil's factories overwrite both
     * timeouts with its own defaults.
     */
    private int connectTimeout = 10 * 1000;

    private int readTimeout = 10 * 1000;

    /**
     * Created when the Request is constructed, so it binds to that thread's Looper. Building a
     * Request on a thread without a Looper throws, and every async callback runs on the building
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * Reassigned by each run and disconnected in that run's finally block, so one Request object
     * serves one call at a time.
     */
    private HttpURLConnection connection;

    /**
     * Set only by enqueue; for a request run only through execute it stays null, and cancel then
     * does nothing.
     */
    private FutureTask<TorvovikResponse<T>> future;
    /**
     * Target type for the Converter; null leaves the response's entity unset.
     */
    private Class<T> clazz;
    /**
     * Raw POST payload, streamed as application/octet-stream.
     */
    private InputStream body;

    /**
     * 同步请求接口
     */
    public TorvovikResponse<T> execute() {
        String result = "";
        try {
            connection = openConnection();
            // Any status other than 200 skips parsing and returns an empty TorvovikResponse after
            // disconnecting, so the status itself is not reported.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder builder = new StringBuilder();
                // readLine drops line terminators, so a multi-line body is joined into one line,
                // which does not change how JSON parses.
                while ((line = br.readLine()) != null) {
                    builder.append(line);
                }

                result = builder.toString();

                // A body that is not a JSON object throws JSONException here, and that exception
                // reaches the caller through sneakyThrow.
                JSONObject jsonObjectOut = new JSONObject(result);
                TorvovikResponse<T> response = new TorvovikResponse<>();
                // The opt accessors tolerate missing keys: an absent code gives 0, and an absent
                // msg or data gives an empty string. A nested data object is kept as its JSON text
                // for the converter.
                response.setCode(jsonObjectOut.optInt("code"));
                response.setMsg(jsonObjectOut.optString("msg"));
                response.setData(jsonObjectOut.optString("data"));

                // The converter is read from the singleton at call time, so it reflects the latest
                // initialization.
                if (TorvovikHttpUtil.getInstance().getConverter() != null && clazz != null) {
                    response.setEntity(TorvovikHttpUtil.getInstance().getConverter().converter(response.getData(), clazz));
                }

                br.close();
                return response;
            }
        } catch (Throwable t) {
            // Checked exceptions such as IOException escape undeclared, so callers of execute
            // receive them unwrapped.
            throw sneakyThrow(t);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new TorvovikResponse<>();
    }

    /**
     * 异步请求接口
     */
    public void enqueue(final HttpCallback<TorvovikResponse<T>> callback) {
        // The callable always returns null: outcomes go only through the callback, and the task is
        // kept only for cancellation.
        FutureTask<TorvovikResponse<T>> futureTask = new FutureTask<>(() -> {
            String result = "";
            try {
                connection = openConnection();
                int resCode = connection.getResponseCode();
                if (resCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String line;
                    StringBuilder builder = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }

                    result = builder.toString();
                    TorvovikHttpUtil.Logd(result);
                    JSONObject jsonObjectOut = new JSONObject(result);
                    TorvovikResponse<T> response = new TorvovikResponse<>();
                    response.setCode(jsonObjectOut.optInt("code"));
                    response.setMsg(jsonObjectOut.optString("msg"));
                    response.setData(jsonObjectOut.optString("data"));

                    if (TorvovikHttpUtil.getInstance().getConverter() != null && clazz != null) {
                        response.setEntity(TorvovikHttpUtil.getInstance().getConverter().converter(response.getData(), clazz));
                    }

                    if (callback != null) {
                        // deliver hands the parsed response to the Handler's thread instead of
                        // calling back on the pool thread.
                        deliver(() -> callback.onSuccess(response));
                    }
                    br.close();
                } else {
                    // A non-200 status reports onFailure with the HTTP code and reason phrase, for
                    // example 404 and "Not Found".
                    String resMsg = connection.getResponseMessage();
                    if (callback != null) {
                        deliver(() -> callback.onFailure(resCode, resMsg));
                    }
                }
            } catch (Exception ex) {
                // cancel(true) interrupts the worker, and blocked I/O can then fail with
                // InterruptedIOException, so a cancelled request does not report onError. A timeout
                // is a SocketTimeoutException, and is reported. So is a converter's exception.
                if (callback != null && (!(ex instanceof InterruptedIOException) || ex instanceof SocketTimeoutException)) {
                    deliver(() -> callback.onError(ex));
                }
            } finally {
                connection.disconnect();
            }
            return null;
        });
        // Stored before the task is submitted, because deliver reads future.isCancelled from
        // inside the running task.
        future = futureTask;
        TaskExecutor.execute(futureTask);
    }

    /**
     * Posts to the creating thread. A request cancelled before then reports nothing, as a blocked
     * read does not end on interrupt.
     */
    private void deliver(Runnable callbackCall) {
        handler.post(() -> {
            if (!future.isCancelled()) {
                callbackCall.run();
            }
        });
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // No separator is added, so the log reads "cancel request" followed directly by the url.
        TorvovikHttpUtil.Logd("cancel request" + url);
        if (future != null) {
            // true interrupts the worker if it is running; a task that has not started yet never
            // runs.
            future.cancel(true);
        }
    }

    /**
     * Returns the connection field that the prepare method just set. For POST the body is already
     * written at this point, and getResponseCode then completes the exchange.
     */
    private HttpURLConnection openConnection() throws IOException {
        if (method == HttpMethod.GET) {
            prepareGet();
        } else if (method == HttpMethod.POST) {
            preparePost();
        }
        // Logs the stored url, which never includes the GET query string.
        TorvovikHttpUtil.Logd(url);
        return connection;
    }

    private void preparePost() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoInput(true);
        // setDoOutput must be on before getOutputStream can carry a request body.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setUseCaches(false);
        // If both params and a body are set, the later header wins and the request is sent as
        // application/octet-stream.
        if (params != null) {
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        }

        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/octet-stream");
        }

        // The output stream is opened even when neither params nor body is set, which sends an
        // empty POST body.
        OutputStream os = connection.getOutputStream();
        if (params != null) {
            // An empty params map still sends the body "{}".
            os.write(buildJsonBody().getBytes("utf-8"));
        }

        if (body != null) {
            // Copies the stream in 8 KB chunks until read returns -1. The stream is read to its
            // end but is not closed here.
            byte[] buffer = new byte[8192];
            int byteRead;
            while ((byteRead = body.read(buffer)) != -1) {
                os.write(buffer, 0, byteRead);
            }
        }
        os.flush();
        os.close();
    }

    private void prepareGet() throws IOException {
        // The query string is added to a copy of the stored url, so running again sends it once.
        // Params {a=1, b=2} turn "u" into "u?a=1&b=2".
        String requestUrl = this.url;
        if (params != null && !params.isEmpty()) {
            requestUrl = this.url +
                    "?" +
                    buildQueryString();
        }
        connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        // The GET sends only the url and its query string; params never go into a body.
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    /**
     * Puts every param in as a string value, so {a=1} becomes {"a":"1"}, and logs each entry
     * between brace lines.
     */
    private String buildJsonBody() {
        JSONObject jsonObjectIn = new JSONObject();
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        TorvovikHttpUtil.Logd("{");
        for (Map.Entry<String, String> entry : entrySet) {
            try {
                TorvovikHttpUtil.Logd("\t" + entry.getKey() + ":" + entry.getValue());
                jsonObjectIn.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        TorvovikHttpUtil.Logd("}");
        return jsonObjectIn.toString();
    }

    /**
     * prepareGet calls this only with a non-empty map, so the builder always ends with an '&' for
     * deleteCharAt to remove.
     */
    private String buildQueryString() throws IOException {
        if (params == null) return "";

        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        TorvovikHttpUtil.Logd("{");
        for (Map.Entry<String, String> entry : entrySet) {
            TorvovikHttpUtil.Logd("\t" + entry.getKey() + ":" + entry.getValue());
            // Keys and values are URL encoded, so a space, '&' or '=' in them stays in the value.
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"))
                    .append("&");
        }
        TorvovikHttpUtil.Logd("}");

        // Drops the trailing '&', so "a=1&b=2&" becomes "a=1&b=2". An empty builder would have no
        // character to delete, and the non-empty check in prepareGet rules that case out.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    public String getUrl() {
        return url;
    }

    /**
     * The fields set here are read only when the connection opens, so changes after the call has
     * started have no effect on it.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public HttpMethod getRequestMethod() {
        return method;
    }

    public void setRequestMethod(HttpMethod method) {
        this.method = method;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setClazz(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * Package-private, so only code in this package, such as RequestBuilder, can set the raw body.
     */
    final void setBody(InputStream body) {
        this.body = body;
    }

    /**
     * Rethrows any exception, checked ones included, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is unchecked and erased, so the original throwable is thrown as is. The
        // declared RuntimeException return lets callers write throw sneakyThrow(t).
        throw (E) thrown;
    }
}
