// Stand-in of the host platform's form plug-in base: the view it works on and the events the host raises.
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;

public abstract class AbstractFormPlugin {
    private IFormView view;
    private final List<String> clickListeners = new ArrayList<>();
    private final List<String> itemClickListeners = new ArrayList<>();

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    /**
     * Both add methods only record the keys here; the platform's versions register this plug-in on
     * those controls so that their events reach click and itemClick.
     */
    public void addClickListeners(String... keys) {
        clickListeners.addAll(Arrays.asList(keys));
    }

    public void addItemClickListeners(String... keys) {
        itemClickListeners.addAll(Arrays.asList(keys));
    }

    public List<String> getClickListeners() {
        return clickListeners;
    }

    public List<String> getItemClickListeners() {
        return itemClickListeners;
    }

    public void registerListener(EventObject e) {
    }

    public void click(EventObject evt) {
    }

    public void itemClick(ItemClickEvent evt) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }
}
