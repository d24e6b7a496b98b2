// Stand-in of the host platform's scheduled task base: the runner calls execute.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.MessageHandler;

public abstract class AbstractTask {

    public MessageHandler getMessageHandle() {
        return null;
    }

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;
}
