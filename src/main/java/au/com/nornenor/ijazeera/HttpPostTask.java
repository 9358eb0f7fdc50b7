/*
 * Posts a form to a URL on a background thread and logs the reply body on the UI thread. Callers
 * set command and param, then call execute with the URL. doInBackground hands the URL to
 * executeRequest, which returns the body text or null, and onPostExecute passes that result to
 * logResponse.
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
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpPostTask extends AsyncTask {

	/**
	 * Sent as form field "cmd" only when non-null and non-empty. It is read on the background
	 * thread, so set it before execute.
	 */
	public String command;
	public String param;

	private String executeRequest(String... params) {
		String response = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(params[0]);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		if(command != null && !command.equals(""))
			nameValuePairs.add(new BasicNameValuePair("cmd", command));
		if(param != null && !param.equals(""))
			nameValuePairs.add(new BasicNameValuePair("param", param));
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {

		}
		// Only a 200 status yields a body. Any other status closes the entity stream and throws,
		// and both exception types are caught below, so the method then returns null.
		try {
			HttpResponse httpResponse = httpclient.execute(httppost);
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				httpResponse.getEntity().writeTo(out);
				out.close();
				response = out.toString();
			} else {
				// Closes the connection.
				if (httpResponse.getEntity() != null)
					httpResponse.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		// Each call creates its own client, so its connections are shut down here whether or not
		// the request succeeded.
		httpclient.getConnectionManager().shutdown();

		return response;
	}

	protected void logResponse(String response) {
		// A failed request yields no response to log
		if (response != null)
			Log.d("HTTP", response);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute(url) hands over an Object[] holding the URL.
		return executeRequest((String) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		logResponse((String) result);
	}

}
