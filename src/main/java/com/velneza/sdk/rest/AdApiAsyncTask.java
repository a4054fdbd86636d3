package com.velneza.sdk.rest;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.velneza.sdk.common.AgLog;
import com.velneza.sdk.common.ErrorCode;
import com.velneza.sdk.view.VelneZa;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One-shot HTTP request run off the main thread. Only params[0], the URL, is read. The result is
 * handed to the listener on the main thread in onPostExecute, after which the listener is cleared
 * so the task cannot be reused.
 */
public class AdApiAsyncTask extends AsyncTask<String, Void, AdApiResponse> {

    public static final String GET     = "GET";
    public static final String POST    = "POST";
    private static final String HTTP_HEADER_SOFTWARE_VERSION = "sdk-version";

    /**
     * A form body is written only when this holds the POST constant and postDataParams is set. Any
     * other value sends no body.
     */
    private String                   requestMethod = GET;
    private HashMap<String, String>  postDataParams;
    private Listener       mListener;
    HttpURLConnection mConn;

    public interface Listener {
        /**
         * Notification for a response received from the Ad Server.
         *
         * @param httpStatusCode The HttpStatusCode returned from the HTTP request to the Ad Server.
         *                      This will be 0 if a network error occurs making the request or
         *                      a malformed url is given.
         * @param data The response from the server as byte[]. This will be null if the HttpStatusCode is not 200 or 202.
         * @param errorCode The parsed error code, if any, from the response.
         * @param responseHeaders The response headers as a map, where the keys are header names, and values are a list strings.
         *                        This will be null if the request failed.
         */
        void onResponseReceived(int httpStatusCode, byte[] data, ErrorCode errorCode, Map<String, List<String>> responseHeaders);
    }

    /**
     * Used only to enrich the log line for a failed status. Returns "" when the connection has no
     * error stream, and null if reading it throws.
     */
    private String getErrorMsg(HttpURLConnection con) {
        String msg = "";
        try {
            if (con.getErrorStream() != null) {
                BufferedInputStream bis = new BufferedInputStream(con.getErrorStream());
                byte[] data = new byte[1024];
                int len = 0;
                while ((len = bis.read(data)) != -1) {
                    msg += new String(data, 0, len);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return msg;
    }
    /**
     * Produces an application/x-www-form-urlencoded body such as "a=1&b=x%26y". Pair order follows
     * HashMap iteration, not insertion. An empty map gives "".
     */
    private String getPostDataString(HashMap<String, String> params)
            throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (HashMap.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every pair except the first, so there is never a leading
            // or trailing "&".
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Reads all data from the input stream and returns the read byte array.
     */
    private byte[] readStream(InputStream stream)
    {
        // Returns null if reading fails. Both the buffered wrapper and the given stream are closed
        // on every path.
        byte[] data;
        byte[] buffer = new byte[1024];
        int bytesRead;
        ByteArrayOutputStream byteBuilder = new ByteArrayOutputStream();
        BufferedInputStream bStream = new BufferedInputStream(stream);
        try {
            // read() returns -1 at end of stream, which ends the loop.
            while ((bytesRead = bStream.read(buffer)) > 0) {
                byteBuilder.write(buffer, 0, bytesRead);
            }
            data = byteBuilder.toByteArray();
        } catch (Exception e) {
            AgLog.w("URL request: failed to read HTTP data: " + e.getMessage(), e);
            return null;
        }finally {
            try { // Tries to close the buffered and the underlying input stream
                bStream.close();
                stream.close();
            } catch (Exception e) {
                AgLog.w("URL request. Failed to close stream", e);
            }
        }
        return data;
    }

    /**
     * Clients should call destroy() in order to release references to their Ad Server response listener
     * and to prevent leakage
     */
    public void destroy()
    {
        // Clears the listener. A task whose listener is null is rejected when it starts running.
        mListener = null;
    }

    @Nullable
    @Override
    protected AdApiResponse doInBackground(String... params) {
        AgLog.i("URL request: " + params[0]);
        long requestStartTime = System.currentTimeMillis();

        // Checked before any network work. A task that already delivered its result has a null
        // listener, so a reused instance fails here instead of opening a connection.
        if (mListener == null) {
            throw new NullPointerException("Cannot start with null listener. AdApiAsyncTask instances are one use. Are you trying to re-use an instance?");
        }

        URL url;

        // Both a malformed URL and a failure to open the connection return INVALID_REQUEST with
        // status 0 and no headers.
        try {
            url = new URL(params[0]);
            mConn = (HttpURLConnection)url.openConnection();
        }
        catch (MalformedURLException e) {
            AgLog.e("URL request: invalid URL " + params[0]);
            return new AdApiResponse(ErrorCode.INVALID_REQUEST);
        }
        catch (Exception e) {
            AgLog.e("URL request: could not open connection to " + params[0] + ". " + e.getMessage(), e);
            return new AdApiResponse(ErrorCode.INVALID_REQUEST);
        }

        AdApiResponse response = null;

        try {
            mConn.setRequestMethod(requestMethod);
            // The SDK version header is attached to every request, whatever the method.
            mConn.setRequestProperty(HTTP_HEADER_SOFTWARE_VERSION, VelneZa.getInstance().getSdkVersion());
            // The body must be written before connect() and getResponseCode(). HttpURLConnection
            // does not allow writing output once the response has been read. The comparison is by
            // reference, so callers must pass AdApiAsyncTask.POST itself. Output is enabled only
            // here, since it turns a GET into a POST.
            if (requestMethod == POST && postDataParams != null) {
                mConn.setDoOutput(true);
                mConn.setDoInput(true);
                OutputStream os = mConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();
            }
            mConn.connect();
            // The response starts as NO_ERROR with the status and headers. Only a 200 or 202 gets
            // a body. Any other status keeps data null and sets an error code.
            response = new AdApiResponse(mConn.getResponseCode(), mConn.getHeaderFields());
            if ((mConn.getResponseCode() != HttpURLConnection.HTTP_OK) && (mConn.getResponseCode() != HttpURLConnection.HTTP_ACCEPTED)) {
                AgLog.w("Got error code " + Integer.toString(mConn.getResponseCode()) + " | " + getErrorMsg(mConn));
                // A 404 maps to RESPONSE_READ_ERROR. Every other non-200/202 status maps to
                // RESPONSE_NO_MATCH_ERROR.
                if (mConn.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
                    response.setErrorCode(ErrorCode.RESPONSE_NO_MATCH_ERROR);
                } else {
                    response.setErrorCode(ErrorCode.RESPONSE_READ_ERROR);
                }
            } else {
                AgLog.d("URL request: completed with status " + Integer.toString(mConn.getResponseCode()) + ", " + mConn.getURL().toString());
                // readStream returns null when reading fails. A 200 or 202 can therefore arrive
                // with NO_ERROR but null data, so listeners test data before use.
                response.setData(readStream(mConn.getInputStream())); // throws exception
            }
            AgLog.d("URL request: request time: " + (System.currentTimeMillis() - requestStartTime) + "ms");

        }
        catch (UnknownHostException e) {
            // Returns early with status 0 and no headers. The finally block still disconnects.
            AgLog.w("URL request: Failed to resolve ad server URL");
            return new AdApiResponse(ErrorCode.RESPONSE_READ_ERROR);
        }
        catch (Exception e) {
            AgLog.w("URL request: could not read data " + e.getMessage() + ", " + mConn.getURL().toString(), e);
            // Replaces any partly built response, so the listener sees status 0 and null headers
            // even if a status was already received.
            response = new AdApiResponse(ErrorCode.RESPONSE_READ_ERROR);
        }
        finally {
            // Runs on every path once the connection exists, releasing it. Failures while
            // disconnecting are ignored.
            try {
                mConn.disconnect();
            }
            catch (Exception e) {}
        }

        return response;
    }

    @Override
    protected void onPostExecute(AdApiResponse result) {
        // Runs on the main thread. The listener is cleared after its single call, and a task
        // destroyed while it ran tells no one.
        super.onPostExecute(result);

        // notify our listener that the response was received
        if (mListener != null) {
            mListener.onResponseReceived(result.getHttpStatusCode(), result.getData(), result.getErrorCode(), result.getHeaders());
        }
        mListener = null;
    }

    public void setListener(Listener listener)
    {
        mListener = listener;
    }

    public void setRequestMethod(String method)
    {
        requestMethod = method;
    }

    /**
     * The map is kept by reference and read only when the task runs.
     */
    public void setPostDataParams(HashMap<String, String> postDataParams) {
        this.postDataParams = postDataParams;
    }
}
