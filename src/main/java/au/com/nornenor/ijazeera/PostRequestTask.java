/*
 * Sends one HTTP POST on a background thread and logs the response body on the UI thread. The
 * caller sets cmd and param, then runs the task with the URL. doInBackground posts the values as
 * form fields, and onPostExecute passes the result to logResult. Any failure, including a non-200
 * status, ends as a null result, so nothing is logged.
 */
package au.com.nornenor.ijazeera;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class PostRequestTask extends AsyncTask {
    public String cmd;
    public String param;

    final Analytics analytics;

    private PostRequestTask(Analytics analytics) {
        super();
        this.analytics = analytics;
    }

    /**
     * Builds a task with no analytics object.
     */
    PostRequestTask() {
        this(null);
    }

    // Package-visible entry point to the private constructor
    PostRequestTask(Analytics analytics, byte unused) {
        this(analytics);
    }

    /**
     * Only non-empty values are sent. With cmd "view" and a null param the body carries just
     * cmd=view, and with both empty it is an empty form.
     */
    private String postRequest(String[] urls) {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(urls[0]);
        List list = new ArrayList(2);
        if (cmd != null && !cmd.equals("")) {
            list.add(new BasicNameValuePair("cmd", cmd));
        }
        if (param != null && !param.equals("")) {
            list.add(new BasicNameValuePair("param", param));
        }
        try {
            post.setEntity(new UrlEncodedFormEntity(list));
        } catch (UnsupportedEncodingException unusedException) {
        }

        String postResult = null;
        try {
            HttpResponse httpResponse = client.execute(post);
            StatusLine statusLine = httpResponse.getStatusLine();
            // Only a 200 reply yields a body string, decoded with the platform's default charset.
            // For other codes the content stream is closed and an IOException is thrown, which is
            // caught just below and leaves the result null.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream streamOut = new ByteArrayOutputStream();
                httpResponse.getEntity().writeTo(streamOut);
                streamOut.close();
                postResult = streamOut.toString();
            } else {
                if (httpResponse.getEntity() != null)
                    httpResponse.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException unusedException) {
        } catch (IOException unusedException) {
        }
        // This runs after both success and caught failures, so each task shuts down the client it
        // created.
        client.getConnectionManager().shutdown();
        return postResult;
    }

    protected void logResult(String result) {
        // A failed request yields no result to log
        if (result != null)
            Log.d("HTTP", result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // execute(url) hands over an Object[] holding the URL.
        return postRequest(new String[] { (String) params[0] });
    }

    @Override
    protected void onPostExecute(Object result) {
        logResult((String) result);
    }
}
