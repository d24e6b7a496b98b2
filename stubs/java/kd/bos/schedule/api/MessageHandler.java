// Stand-in of the host platform's task message handler.
package kd.bos.schedule.api;

public interface MessageHandler {
}
