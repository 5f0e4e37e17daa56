/*
 * Opens an HTTP GET to a URL and returns the response body as a stream, wrapped in a gzip decoder
 * when the URL text contains ".gz". Null is returned when there is no entity or any exception
 * occurs, so callers cannot tell which happened.
 */
package ice.galaxyapps.collectionwifi.network;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpStreams {
	public static InputStream open(String url) {
		InputStream is = null;
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse resp = new DefaultHttpClient().execute(httpGet);
			HttpEntity entity = resp.getEntity();

			if (entity != null)
				is = url.contains(".gz") ? new GZIPInputStream(entity.getContent()) : entity.getContent();
		}
		catch (Exception ignore) {}

		return is;
	}
}
