// Stand-in of the host platform's form and list view: records what a plug-in asks the page to do.
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;

public class FormView implements IListView {
    private final Model model = new Model();
    private final Map<String, Control> controls = new HashMap<>();
    /** what the page showed and did, in order */
    private final JSONArray record = new JSONArray();

    public JSONArray getRecord() {
        return record;
    }

    private void record(String what, Object value) {
        JSONObject item = new JSONObject(true);
        item.put(what, value);
        record.add(item);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        // as on the host, a control's type comes from the declared fields, not from the page's data
        return (T) controls.computeIfAbsent(key, k -> EntityMetadataCache.isBasedataField(k) ? new BasedataEdit(k) : new Control(k));
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        JSONObject form = new JSONObject(true);
        form.put("formId", parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId());
        form.put("caption", parameter.getCaption());
        form.put("showTitle", parameter.isShowTitle());
        form.put("showType", String.valueOf(parameter.getOpenStyle().getShowType()));
        form.put("targetKey", parameter.getOpenStyle().getTargetKey());
        form.put("callback", parameter.getCloseCallBack() == null ? null : parameter.getCloseCallBack().getActionId());
        record("showForm", form);
    }

    @Override
    public void showSuccessNotification(String message) {
        record("successNotification", message);
    }

    @Override
    public void showTipNotification(String message) {
        record("tipNotification", message);
    }

    @Override
    public void showErrorNotification(String message) {
        record("errorNotification", message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        JSONObject item = new JSONObject(true);
        item.put("message", message);
        item.put("detail", detail);
        item.put("type", String.valueOf(type));
        record("message", item);
    }

    @Override
    public void close() {
        record("close", true);
    }

    @Override
    public void invokeOperation(String operationKey) {
        record("invokeOperation", operationKey);
    }

    @Override
    public void updateView(String key) {
        record("updateView", key);
    }

    @Override
    public void refresh() {
        record("refresh", true);
    }

    /** the page's data: values without a schema */
    public static class Model implements IDataModel {
        private final DynamicObject data = new DynamicObject();

        @Override
        public Object getValue(String key) {
            return data.getValues().get(key);
        }

        @Override
        public void setValue(String key, Object value) {
            data.getValues().put(key, value);
        }

        @Override
        public DynamicObjectCollection getEntryEntity(String key) {
            return data.getDynamicObjectCollection(key);
        }

        @Override
        public DynamicObject getDataEntity() {
            return data;
        }
    }
}
