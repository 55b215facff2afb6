package com.zenrirex.web;

import app.AppInfo;

import util.Logger;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Builds an OkHttpClient with authentication, extra headers,
 * caching and logging settings.
 */
public class HttpClientBuilder {

	/**
	 * This single builder is reused by build. Each call appends another header, logging and tag
	 * interceptor, and sets the cache again.
	 */
	private OkHttpClient.Builder clientBuilder;
	private final String logTag;

	/**
	 * A null timeout means the default applies: 10 seconds for connect, 10 for write and 30 for
	 * read.
	 */
	private Integer connectTimeoutSeconds;
	private Integer writeTimeoutSeconds;
	private Integer readTimeoutSeconds;
	private String userAgent;
	private boolean followRedirects = true;
	private HashMap headers;
	private boolean cacheEnabled;
	private HttpLoggingInterceptor.Level logLevel;

	public HttpClientBuilder(String logTag) {
		this.logTag = logTag;
		this.headers = new HashMap();
		this.cacheEnabled = true;
		this.logLevel = HttpLoggingInterceptor.Level.NONE;
		
		this.clientBuilder = new OkHttpClient.Builder();
	}

	/**
	 * Returns an instance of OkHttpClient built with the
	 * configured settings.
	 */
	public OkHttpClient build(Context context) {

		if (this.cacheEnabled) {
			// setup cache
			File httpCacheDirectory = new File(context.getCacheDir(), "responses");
			//cache size is 10MB below
			Cache cache = null;
			try {
				// The cache limit is 10 * 1024 * 1024 = 10,485,760 bytes. If creating it fails,
				// the error is logged and the client is built without a cache.
				cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024);
			} catch (Exception e) {
				Logger.debug(this.logTag, "Could not create http cache", e);
			}

			if (cache != null) {
				clientBuilder.cache(cache);
			}
		}
		// provide a way to modify headers
		if (userAgent == null) {
			// With no user agent set, AppInfo.userAgent is read at build time.
			userAgent = AppInfo.userAgent;
		}
		// The headers map is passed by reference, so later setHeader calls still change requests
		// sent by clients already built.
		HeaderInterceptor headerInterceptor = new HeaderInterceptor(userAgent, headers);
		// Application interceptors run in the order they were added. Auth interceptors must be
		// added with addAuthProvider before build so they run ahead of this one.
		clientBuilder.interceptors().add(headerInterceptor);
		
		// Logging is added after the header interceptor, so the logged request includes the user
		// agent and extra headers.
		if (this.logLevel != HttpLoggingInterceptor.Level.NONE) {
			HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
			logging.setLevel(this.logLevel);
			// keep bearer tokens out of the logs
			logging.redactHeader("Authorization");
			clientBuilder.interceptors().add(logging);
		}
		clientBuilder.interceptors().add(new TagInterceptor(this.logTag));
		clientBuilder.connectTimeout((this.connectTimeoutSeconds == null ? 10 : this.connectTimeoutSeconds), TimeUnit.SECONDS);
		clientBuilder.writeTimeout((this.writeTimeoutSeconds == null ? 10 : this.writeTimeoutSeconds), TimeUnit.SECONDS);
		clientBuilder.readTimeout((this.readTimeoutSeconds == null ? 30 : this.readTimeoutSeconds), TimeUnit.SECONDS);
		return clientBuilder.build();
	}

	private static class HeaderInterceptor implements Interceptor {

		private final String userAgent;
		private final HashMap headers;

		public HeaderInterceptor(String userAgent, HashMap headers) {
			this.userAgent = userAgent;
			this.headers = headers;
		}

		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			Request.Builder requestBuilder = request.newBuilder();
			// remove the existing User-Agent header field
			requestBuilder.removeHeader("User-Agent");
			// you can use the addHeader method to append a new value to an existing header
			requestBuilder.addHeader("User-Agent", userAgent);
			// Header values are appended with addHeader, so an extra "User-Agent" entry in the map
			// would add a second value beside the one set above.
			for (String key : (Set<String>) headers.keySet()) {
				requestBuilder.addHeader(key, (String) headers.get(key));
			}

			return chain.proceed(requestBuilder.build());
		}
	}

	/**
	 * @param cacheEnabled the cacheEnabled to set
	 */
	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	/**
	 * @param logLevel the logLevel to set
	 */
	public void setLogLevel(HttpLoggingInterceptor.Level logLevel) {
		this.logLevel = logLevel;
	}
	
	public interface TokenProvider {
		String getToken();
	}
	
	public static class AuthInterceptor implements Interceptor {
		private final TokenProvider tokenProvider;

		public AuthInterceptor(TokenProvider tokenProvider) {
			this.tokenProvider = tokenProvider;
		}

		@Override
		public Response intercept(Chain chain) throws IOException {
			String token = tokenProvider.getToken();
			Request request = chain.request();
			// With a null token the request goes out unchanged, without an Authorization header.
			if (token != null) {
				Request newRequest = request.newBuilder()
						.addHeader("Authorization", "Bearer " + token)
						.build();
				return chain.proceed(newRequest);
			}

			return chain.proceed(request);
		}
	}
	
	/**
	 * This only takes effect if it is called before build.
	 */
	public HttpClientBuilder addAuthProvider(TokenProvider tokenProvider) {
		this.clientBuilder.interceptors().add(new AuthInterceptor(tokenProvider));
		return this;
	}
	
	public HttpClientBuilder setIntHeader(String name, int value) {
		// The int is stored in its decimal string form, so 42 becomes "42".
		this.headers.put(name, Integer.toString(value));
		return this;
	}

	public HttpClientBuilder setHeader(String name, String value) {
		this.headers.put(name, value);
		return this;
	}
}
