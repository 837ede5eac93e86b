// Stand-in for the host platform's resource manager: it returns the given default text, with its
// {0}-style and %s/%1$s-style placeholders filled from the arguments.
package kd.bos.dataentity.resource;

import java.util.regex.Pattern;

public final class ResManager {

    private static final Pattern FORMAT_SPEC = Pattern.compile("%(\\d+\\$)?[sSd]");

    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return FORMAT_SPEC.matcher(result).find() ? String.format(result, args) : result;
    }
}
