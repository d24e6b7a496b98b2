// Stand-in of the host platform's event when a form shown with a callback closes.
package kd.bos.form.events;

import java.util.EventObject;

public class ClosedCallBackEvent extends EventObject {
    private final String actionId;

    public ClosedCallBackEvent(Object source, String actionId) {
        super(source);
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
