// Stand-in of the host platform's logger.
package kd.bos.logging;

public interface Log {

    boolean isInfoEnabled();

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);
}
