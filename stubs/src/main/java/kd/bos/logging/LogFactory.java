// Stand-in for the host platform's log factory: every logger writes to standard error, with its
// {} placeholders filled.
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new StdErrLog(type.getSimpleName());
    }

    private static final class StdErrLog implements Log {

        private final String name;

        StdErrLog(String name) {
            this.name = name;
        }

        @Override
        public boolean isDebugEnabled() {
            // Debug is fixed off here, and debug calls below print nothing, whereas a platform
            // logger takes its level from configuration.
            return false;
        }

        @Override
        public boolean isInfoEnabled() {
            return true;
        }

        @Override
        public boolean isWarnEnabled() {
            return true;
        }

        @Override
        public void debug(String format, Object... args) {
        }

        @Override
        public void info(String format, Object... args) {
            write("INFO", format, args);
        }

        @Override
        public void warn(String format, Object... args) {
            write("WARN", format, args);
        }

        @Override
        public void warn(String message, Throwable throwable) {
            // Only the throwable's toString is printed here, not the stack trace that a platform
            // logger writes.
            write("WARN", message + " " + throwable);
        }

        @Override
        public void warn(Throwable throwable) {
            write("WARN", String.valueOf(throwable));
        }

        @Override
        public void error(String format, Object... args) {
            write("ERROR", format, args);
        }

        @Override
        public void error(String message, Throwable throwable) {
            write("ERROR", message + " " + throwable);
        }

        private void write(String level, String format, Object... args) {
            StringBuilder text = new StringBuilder(String.valueOf(format));
            for (Object arg : args) {
                int at = text.indexOf("{}");
                if (at < 0) {
                    break;
                }
                text.replace(at, at + 2, String.valueOf(arg));
            }
            System.err.println(level + " " + name + ": " + text);
        }
    }
}
