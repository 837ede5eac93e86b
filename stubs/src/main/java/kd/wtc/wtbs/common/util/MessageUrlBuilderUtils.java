// Stand-in for the attendance base module's message link builder: the page of the PC or mobile
// client, relative to the host, with the parameters as its query string, sorted by name.
package kd.wtc.wtbs.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public final class MessageUrlBuilderUtils {

    private MessageUrlBuilderUtils() {
    }

    public static String getUrl(Map<String, String> params, boolean mobile) {
        return (mobile ? "/mobile.html?" : "/index.html?") + new TreeMap<>(params).entrySet().stream()
                .map(param -> encode(param.getKey()) + "=" + encode(param.getValue()))
                .collect(Collectors.joining("&"));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(String.valueOf(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
