/*
 * Mutable holder of a URL, a method name, multi-valued headers and raw body bytes.
 */
package com.quarivik.warmweather.core;

import java.util.List;
import java.util.Map;

public final class HttpPayload {
    public String url;
    public String method;
    public Map<String, List<String>> headers;
    public byte[] body;
}
