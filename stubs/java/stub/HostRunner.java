// The host runner: does the host platform's part for one scenario (seed data, cache, settings,
// permissions; steps form, operation, task, call) and prints what the host would show.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;

public class HostRunner {

    public static void main(String[] args) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        List<AutoCloseable> servers = new ArrayList<>();
        JSONObject servers0 = JSON.parseObject(text).getJSONObject("servers");
        if (servers0 != null) {
            for (String name : servers0.keySet()) {
                int port = startServer(name, servers0.getString(name), servers);
                text = text.replace("${" + name + "}", "http://127.0.0.1:" + port);
            }
        }
        text = text.replace("${today}", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()))
                .replace("${month}", new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date()));
        try {
            JSONObject scenario = JSON.parseObject(text);
            seed(scenario);
            JSONArray steps = scenario.getJSONArray("steps");
            for (int i = 0; i < steps.size(); i++) {
                JSONObject step = steps.getJSONObject(i);
                System.out.println("== step " + (i + 1) + ": " + step.getOrDefault("name", ""));
                JSONObject out;
                try {
                    out = step(step);
                } catch (Exception e) {
                    Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                    out = new JSONObject();
                    out.put("exception", cause.getClass().getSimpleName() + ": " + cause.getMessage());
                }
                System.out.println(JSON.toJSONString(out, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue));
            }
            JSONArray print = scenario.getJSONArray("print");
            for (int i = 0; print != null && i < print.size(); i++) {
                System.out.println("== rows of " + print.getString(i));
                System.out.println(JSON.toJSONString(Store.rows(print.getString(i)), SerializerFeature.PrettyFormat));
            }
        } finally {
            for (AutoCloseable server : servers) {
                server.close();
            }
        }
    }

    /** starts LqptServer or CloudServer on a free port by reflection, so the runner does not need them */
    private static int startServer(String name, String dataFile, List<AutoCloseable> servers) throws Exception {
        Class<?> clazz = Class.forName("lqpt".equals(name) ? "stub.LqptServer" : "stub.CloudServer");
        Object server = clazz.getMethod("start", int.class, String.class).invoke(null, 0, dataFile);
        servers.add(() -> clazz.getMethod("stop").invoke(server));
        return (int) clazz.getMethod("port").invoke(server);
    }

    /** empties the store and the permissions, then seeds data, cache, settings and permissions */
    public static void seed(JSONObject scenario) {
        Store.clear();
        JSONObject data = scenario.getJSONObject("data");
        if (data != null) {
            for (String entity : data.keySet()) {
                Store.seed(entity, data.getJSONArray(entity));
            }
        }
        JSONObject settings = scenario.getJSONObject("settings");
        if (settings != null) {
            JSONArray rows = new JSONArray();
            for (String type : settings.keySet()) {
                for (Map.Entry<String, Object> e : settings.getJSONObject(type).entrySet()) {
                    JSONObject row = new JSONObject();
                    row.put("config_type", type);
                    row.put("config_key", e.getKey());
                    row.put("config_value", String.valueOf(e.getValue()));
                    rows.add(row);
                }
            }
            Store.seed("invsm_param_configuration", rows);
        }
        JSONObject cache = scenario.getJSONObject("cache");
        if (cache != null) {
            for (String key : cache.keySet()) {
                CacheHelper.put(key, cache.getString(key), 3600);
            }
        }
        JSONArray permissions = scenario.getJSONArray("permissions");
        PermissionServiceHelper.grant(permissions == null ? new ArrayList<>() : permissions.toJavaList(String.class));
    }

    public static JSONObject step(JSONObject step) throws Exception {
        if (step.containsKey("form")) {
            return form(step);
        } else if (step.containsKey("operation")) {
            return operation(step);
        } else if (step.containsKey("task")) {
            AbstractTask task = (AbstractTask) Class.forName(step.getString("task")).getDeclaredConstructor().newInstance();
            JSONObject params = step.getJSONObject("params");
            task.execute(kd.bos.context.RequestContext.get(), params == null ? new JSONObject() : params);
            JSONObject out = new JSONObject(true);
            out.put("task", "ended");
            return out;
        }
        return call(step);
    }

    // ---------------------------------------------------------------- form

    /** a plug-in on a page: model values, registerListener, then the events in order */
    public static JSONObject form(JSONObject step) throws Exception {
        AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(step.getString("form")).getDeclaredConstructor().newInstance();
        FormView view = new FormView();
        plugin.setView(view);
        JSONObject model = step.getJSONObject("model");
        if (model != null) {
            for (String key : model.keySet()) {
                view.getModel().setValue(key, modelValue(model.get(key)));
            }
        }
        plugin.registerListener(new EventObject(plugin));
        JSONObject out = new JSONObject(true);
        JSONArray events = step.getJSONArray("events");
        for (int i = 0; events != null && i < events.size(); i++) {
            try {
                event(plugin, view, events.getJSONObject(i), out);
            } catch (Exception e) {
                JSONObject error = new JSONObject(true);
                error.put("exception", e.getClass().getSimpleName() + ": " + e.getMessage());
                view.getRecord().add(error);
            }
        }
        out.put("view", view.getRecord());
        out.put("model", Store.toJson(view.getModel().getDataEntity()));
        return out;
    }

    private static void event(AbstractFormPlugin plugin, FormView view, JSONObject event, JSONObject out) {
        if (event.containsKey("click")) {
            String key = event.getString("click");
            if (plugin.getClickListeners().stream().anyMatch(key::equalsIgnoreCase)) {
                plugin.click(new EventObject(view.getControl(key)));
            }
        } else if (event.containsKey("itemClick")) {
            String key = event.getString("itemClick");
            String toolbar = event.getString("toolbar");
            if (toolbar == null || plugin.getItemClickListeners().contains(toolbar)) {
                plugin.itemClick(new ItemClickEvent(new Control(toolbar), key, event.getString("operationKey")));
            }
        } else if (event.containsKey("propertyChanged")) {
            String key = event.getString("propertyChanged");
            if (event.containsKey("value")) {
                view.getModel().setValue(key, modelValue(event.get("value")));
            }
            plugin.propertyChanged(new PropertyChangedArgs(new IDataEntityProperty(key)));
        } else if (event.containsKey("beforeF7Select")) {
            String key = event.getString("beforeF7Select");
            Control control = view.getControl(key);
            ListShowParameter list = new ListShowParameter();
            if (control instanceof BasedataEdit) {
                for (BeforeF7SelectListener listener : ((BasedataEdit) control).getBeforeF7SelectListeners()) {
                    listener.beforeF7Select(new BeforeF7SelectEvent(control, new IDataEntityProperty(key), list));
                }
            }
            JSONArray filters = new JSONArray();
            for (QFilter filter : list.getListFilterParameter().getQFilters()) {
                filters.add(filter.toString());
            }
            out.put("listFilters", filters);
            String entity = event.getString("entity");
            if (entity != null) {
                out.put("listRows", Store.query(entity, "number", list.getListFilterParameter().getQFilters().toArray(new QFilter[0]), "number", -1)
                        .stream().map(r -> r.getString("number")).toArray());
            }
        } else if (event.containsKey("afterDoOperation")) {
            plugin.afterDoOperation(new AfterDoOperationEventArgs(event.getString("afterDoOperation")));
        } else if (event.containsKey("closedCallBack")) {
            plugin.closedCallBack(new ClosedCallBackEvent(plugin, event.getString("closedCallBack")));
        }
    }

    /** a model value: {"$entity":e,"$pk":p} is a basedata object, a list of those a multi-basedata value, other lists entry rows */
    private static Object modelValue(Object value) {
        if (value instanceof JSONObject && ((JSONObject) value).containsKey("$entity")) {
            JSONObject ref = (JSONObject) value;
            return Store.loadByPk(ref.getString("$entity"), ref.get("$pk"));
        }
        if (value instanceof JSONArray) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object item : (JSONArray) value) {
                DynamicObject row = new DynamicObject();
                if (item instanceof JSONObject && ((JSONObject) item).containsKey("$entity")) {
                    row.getValues().put("fbasedataid", modelValue(item));
                } else {
                    for (Map.Entry<String, Object> e : ((JSONObject) item).entrySet()) {
                        row.getValues().put(e.getKey(), modelValue(e.getValue()));
                    }
                }
                rows.add(row);
            }
            return rows;
        }
        return value;
    }

    // ---------------------------------------------------------------- operation

    /** loads the entities by pk, runs onPreparePropertys, the validators, then beginOperationTransaction */
    public static JSONObject operation(JSONObject step) throws Exception {
        AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(step.getString("operation"))
                .getDeclaredConstructor().newInstance();
        JSONObject variables = step.getJSONObject("variables");
        if (variables != null) {
            variables.forEach((k, v) -> plugin.getOption().getVariables().put(k, String.valueOf(v)));
        }
        String entity = step.getString("entity");
        List<DynamicObject> entities = new ArrayList<>();
        for (Object pk : step.getJSONArray("pks")) {
            entities.add(Store.loadByPk(entity, pk));
        }
        plugin.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugin.onAddValidators(validators);
        for (AbstractValidator validator : validators.getValidators()) {
            validator.setDataEntities(entities.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
            validator.validate();
            for (ValidationErrorInfo error : validator.getErrors()) {
                plugin.getOperationResult().addErrorInfo(error);
                entities.removeIf(o -> o.getPkValue().equals(error.getPkValue()));
            }
        }
        if (!entities.isEmpty()) {
            plugin.beginOperationTransaction(new BeginOperationTransactionArgs(entities.toArray(new DynamicObject[0])));
        }
        JSONObject out = new JSONObject(true);
        out.put("success", plugin.getOperationResult().isSuccess());
        JSONArray errors = new JSONArray();
        for (ValidationErrorInfo error : plugin.getOperationResult().getAllErrorInfo()) {
            JSONObject item = new JSONObject(true);
            item.put("pk", error.getPkValue());
            item.put("message", error.getMessage());
            errors.add(item);
        }
        out.put("errors", errors);
        return out;
    }

    // ---------------------------------------------------------------- call

    /** a public service call as another module makes it: the JSON args converted to the parameter types */
    public static JSONObject call(JSONObject step) throws Exception {
        Class<?> clazz = Class.forName(step.getString("call"));
        JSONArray args = step.getJSONArray("args");
        int count = args == null ? 0 : args.size();
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(step.getString("method")) && method.getParameterCount() == count) {
                Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    values[i] = args.getObject(i, method.getGenericParameterTypes()[i]);
                }
                Object target = java.lang.reflect.Modifier.isStatic(method.getModifiers()) ? null : clazz.getDeclaredConstructor().newInstance();
                Object result = method.invoke(target, values);
                JSONObject out = new JSONObject(true);
                out.put("return", result instanceof DynamicObject ? Store.toJson((DynamicObject) result) : JSON.toJSON(result));
                return out;
            }
        }
        throw new NoSuchMethodException(step.getString("call") + "." + step.getString("method"));
    }
}
