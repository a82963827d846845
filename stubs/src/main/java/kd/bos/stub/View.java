package kd.bos.stub;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Html;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TransferContainer;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * Host stand-in: a form or list view with its plug-ins, controls, model, page cache and the dialogs it
 * opened. The open views form a stack; the last one is the console's current view.
 */
public class View implements IListView {
    public static final List<View> OPEN = new ArrayList<>();

    public final Meta meta;
    public final FormShowParameter param;
    public final boolean list;
    public final List<AbstractFormPlugin> plugins = new ArrayList<>();
    final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final String pageId = UUID.randomUUID().toString().replace("-", "");
    final Map<String, Boolean> visible = new HashMap<>();
    final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> clientCallBacks = new ArrayList<>();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    public ListSelectedRow currentRow;
    public List<DynamicObject> rows = new ArrayList<>();
    Model model;
    private Object returnData;
    private boolean closed;

    private View(FormShowParameter param) {
        this.param = param;
        this.meta = Meta.get(param.getFormId());
        this.list = param instanceof ListShowParameter;
        if (meta != null) {
            for (FieldProp p : meta.fields.values()) {
                String t = p.getType();
                controls.put(p.getName(), "combo".equals(t) ? new ComboEdit(p.getName(), this)
                        : t.endsWith("basedata") ? new BasedataEdit(p.getName(), this)
                        : "entry".equals(t) ? new EntryGrid(p.getName(), this)
                        : "text".equals(t) || "mtext".equals(t) ? new TextEdit(p.getName(), this) : new FieldEdit(p.getName(), this));
            }
            meta.controls.forEach((key, type) -> controls.put(key, newControl(key, type)));
        }
        if (list) {
            controls.put("billlistap", new BillList("billlistap", this));
        }
    }

    private Control newControl(String key, String type) {
        switch (type) {
            case "Toolbar": return new Toolbar(key, this);
            case "FilterGrid": return new FilterGrid(key, this);
            case "Html": return new Html(key, this);
            case "TransferContainer": return new TransferContainer(key, this);
            case "CustomControl": return new CustomControl(key, this);
            default: return new Control(key, this);
        }
    }

    public static View current() {
        if (OPEN.isEmpty()) {
            throw new IllegalStateException("没有打开的界面");
        }
        return OPEN.get(OPEN.size() - 1);
    }

    /** Opens a form (or, with a ListShowParameter, a list) and runs its opening events. */
    public static View open(FormShowParameter param) {
        View view = new View(param);
        OPEN.add(view);
        List<String> classes = view.meta == null ? new ArrayList<>() : view.list ? view.meta.listPlugins : view.meta.plugins;
        for (String name : classes) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        EventObject e = new EventObject(view);
        view.plugins.forEach(p -> p.registerListener(e));
        if (view.list) {
            view.refreshList();
            return view;
        }
        Object pkId = param.getCustomParam("pkId");
        MainEntityType type = view.meta == null ? new MainEntityType(param.getFormId()) : view.meta.type;
        if (pkId != null && view.meta != null) {
            view.model = new Model(view, Store.loadOne(type.getName(), pkId));
            view.plugins.forEach(p -> p.afterLoadData(e));
        } else {
            view.model = new Model(view, view.meta == null ? new DynamicObject(type) : Store.newObject(type.getName()));
            view.plugins.forEach(p -> p.afterCreateNewData(e));
        }
        view.model.setDataChanged(false);
        view.plugins.forEach(p -> p.beforeBindData(e));
        view.plugins.forEach(p -> p.afterBindData(e));
        return view;
    }

    /** Runs the list's filters through setFilter, queries the rows and prints them. */
    public void refreshList() {
        List<QFilter> filters = new ArrayList<>(meta.listFilters);
        LinkQueryPkIdCollection linkIds = ((ListShowParameter) param).getLinkQueryPkIdCollection();
        if (linkIds != null && !linkIds.isEmpty()) {
            filters.add(new QFilter("id", "in", new ArrayList<>(linkIds)));
        }
        SetFilterEvent e = new SetFilterEvent(filters);
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).setFilter(e);
            }
        }
        rows = Store.load(meta.type.getName(), e.getQFilters().toArray(new QFilter[0]));
        List<Object> printed = new ArrayList<>();
        for (DynamicObject row : rows) {
            printed.add(Console.plain(row));
        }
        Out.print("ROWS", meta.id + " " + JSON.toJSONString(printed));
    }

    void firePropertyChanged(FieldProp prop, ChangeData change) {
        PropertyChangedArgs args = new PropertyChangedArgs(prop, new ChangeData[]{change});
        plugins.forEach(p -> p.propertyChanged(args));
    }

    /** Runs the client call-backs the plug-ins asked for. */
    void flushCallBacks() {
        while (!clientCallBacks.isEmpty()) {
            ClientCallBackEvent e = new ClientCallBackEvent(clientCallBacks.remove(0));
            plugins.forEach(p -> p.clientCallBack(e));
        }
    }

    public Control control(String key) {
        return controls.computeIfAbsent(key, k -> new Control(k, this));
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public void showTipNotification(String message) {
        Out.print("TIP", message);
    }

    @Override
    public void showTipNotification(String message, int millis) {
        // The display time is ignored in this stub, unlike the platform's view, which keeps the
        // tip on screen for that many milliseconds; the message is only printed as a TIP line.
        showTipNotification(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        Out.print("SUCCESS", message);
    }

    @Override
    public void showSuccessNotification(String message, int millis) {
        // The display time is ignored here as well, unlike the platform's view, which uses it for
        // how long the success message shows; only a SUCCESS line is printed.
        showSuccessNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        Out.print("ERROR", message);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, enable);
        }
    }

    /** Closes the view and tells the plug-in that opened it, with the data returned to it. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        OPEN.remove(this);
        CloseCallBack callBack = param.getCloseCallBack();
        // with no opener to call back, the returned data is printed
        Out.print("CLOSED", param.getFormId() + (callBack == null && returnData != null ? " " + returnData : ""));
        if (callBack != null && callBack.getPlugin() != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /** Runs an operation: beforeDoOperation, the operation service, afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        if (list && "refresh".equals(operateKey)) {
            refreshList();
            return new OperationResult();
        }
        String[] op = meta == null ? null : meta.ops.get(operateKey);
        if (op == null) {
            throw new IllegalStateException("操作不存在：" + operateKey);
        }
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(operateKey));
        plugins.forEach(p -> p.beforeDoOperation(before));
        DynamicObject[] entities = list
                ? Store.load(meta.type.getName(), new QFilter("id", "in", new ArrayList<>(java.util.Arrays.asList(selected.getPrimaryKeyValues())))).toArray(new DynamicObject[0])
                : new DynamicObject[]{model.getDataEntity()};
        OperationResult result = Operation.execute(op, entities);
        Out.print("RESULT", operateKey + " " + result);
        if (!list && result.isSuccess() && "save".equals(op[0])) {
            model.setDataChanged(false);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operateKey, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        return result;
    }

    @Override
    public void openUrl(String url) {
        Out.print("URL", url);
    }

    /**
     * The body is empty in this stub, so no control state is sent anywhere, unlike the platform's
     * view, which pushes the named control's current value and state to the client page.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void addClientCallBack(String name) {
        clientCallBacks.add(name);
    }

    /** Opens a dialog over this view. */
    @Override
    public void showForm(FormShowParameter parameter) {
        CloseCallBack callBack = parameter.getCloseCallBack();
        Out.print("DIALOG", parameter.getFormId() + " " + (callBack == null ? "-" : callBack.getActionId())
                + (parameter.getCaption() == null ? "" : " " + parameter.getCaption()) + " " + JSON.toJSONString(parameter.getCustomParams()));
        open(parameter);
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }
}
