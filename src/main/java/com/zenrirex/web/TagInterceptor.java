package com.zenrirex.web;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tags every request with the name of the client that sends it (readable as
 * request.tag(String.class)), unless it already carries a String tag.
 */
public class TagInterceptor implements Interceptor {

    private final String tag;

    public TagInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.tag(String.class) == null) {
            request = request.newBuilder().tag(String.class, tag).build();
        }
        return chain.proceed(request);
    }
}
