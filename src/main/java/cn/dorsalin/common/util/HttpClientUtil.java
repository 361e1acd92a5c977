/*
 * Sends form-encoded parameters over HTTP and returns the response body as a string, either as a
 * GET query or as a POST body. Each call builds its own DefaultHttpClient and shuts its connection
 * manager down in finally, so no connection is shared between calls. Caught encoding and I/O
 * failures are logged and yield null instead of an exception. The response status is not checked,
 * so an error page body is returned like any other.
 */
package cn.dorsalin.common.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpClientUtil {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(HttpClientUtil.class);

	/**
	 * GET方式提交信息
	 * 
	 * @param url
	 *            网址
	 * @param params
	 *            提交参数
	 * @param encoding
	 *            编码
	 * @return 返回执行结果
	 */
	public static String get(String url, List<NameValuePair> params,
			String encoding) {

		// A blank encoding falls back to ISO-8859-1, which is used both to encode the parameters
		// and to decode the response.
		if (StringUtils.isBlank(encoding)) {
			encoding = "ISO-8859-1";
		}

		HttpClient httpClient = new DefaultHttpClient();

		String body = null;
		HttpEntity entity = null;

		try {
			HttpGet httpget = new HttpGet(url);
			String paramStr = EntityUtils.toString(new UrlEncodedFormEntity(
					params, encoding));
			// Parameters are form-encoded and joined with ?, so url U with params key=x becomes
			// U?key=x.
			httpget.setURI(new URI(httpget.getURI().toString() + "?" + paramStr));
			HttpResponse httpresponse = httpClient.execute(httpget);
			entity = httpresponse.getEntity();
			body = EntityUtils.toString(entity, encoding);
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("发生异常，异常详情：{}", e);
		} catch (IOException e) {
			LOGGER.error("发生异常，异常详情：{}", e);
		} catch (URISyntaxException e) {
			LOGGER.error("发生异常，异常详情：{}", e);
		} finally {
			try {
				EntityUtils.consume(entity);
			} catch (IOException e) {
				LOGGER.error("发生异常，异常详情：{}", e);
			}
			// Runs on success and on failure alike, releasing the client built for this call.
			httpClient.getConnectionManager().shutdown();
		}
		return body;
	}

	/**
	 * POST方式提交信息
	 * 
	 * @param url
	 *            网址
	 * @param params
	 *            提交参数
	 * @param encoding
	 *            编码
	 * @return 返回执行结果
	 */
	public static String post(String url, List<NameValuePair> params,
			String encoding) {

		if (StringUtils.isBlank(encoding)) {
			encoding = "ISO-8859-1";
		}

		String body = null;

		HttpEntity entity = null;

		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(url);
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					encoding);
			httppost.setEntity(formEntity);
			HttpResponse httpresponse = httpClient.execute(httppost);
			entity = httpresponse.getEntity();

			// Unlike get, the response is decoded without the encoding argument, so its charset
			// comes from the response's content type or the library default.
			body = EntityUtils.toString(entity);
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("发生异常，异常详情：{}", e);
		} catch (ClientProtocolException e) {
			LOGGER.error("发生异常，异常详情：{}", e);
		} catch (IOException e) {
			LOGGER.error("发生异常，异常详情：{}", e);
		} finally {
			try {
				EntityUtils.consume(entity);
			} catch (IOException e) {
				LOGGER.error("发生异常，异常详情：{}", e);
			}
			httpClient.getConnectionManager().shutdown();
		}

		// null when any caught exception occurred.
		return body;
	}
}
