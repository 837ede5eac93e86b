// Stand-in for the host platform's logger.
package kd.bos.logging;

public interface Log {

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    void debug(String format, Object... args);

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void warn(String message, Throwable throwable);

    void warn(Throwable throwable);

    void error(String format, Object... args);

    void error(String message, Throwable throwable);
}
