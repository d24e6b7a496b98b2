// Stand-in of the host platform's log factory: prints to stderr with {} placeholders filled.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log() {
            @Override
            public boolean isInfoEnabled() {
                // Always true here, whatever level is set; a configured logger answers from its
                // level.
                return true;
            }

            @Override
            public void info(String message, Object... args) {
                print("INFO", message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                print("WARN", message, args);
            }

            @Override
            public void error(String message, Object... args) {
                print("ERROR", message, args);
            }

            private void print(String level, String message, Object... args) {
                StringBuilder sb = new StringBuilder(level).append(' ').append(clazz.getSimpleName()).append(": ");
                String text = String.valueOf(message);
                int i = 0;
                int at;
                while (i < args.length && (at = text.indexOf("{}")) >= 0) {
                    sb.append(text, 0, at).append(args[i++]);
                    text = text.substring(at + 2);
                }
                sb.append(text);
                System.err.println(sb);
                if (i < args.length && args[args.length - 1] instanceof Throwable) {
                    System.err.println("  " + args[args.length - 1]);
                }
            }
        };
    }
}
