package kd.bos.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TransferContainer;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;

/**
 * Host stand-in: the console that plays the person at the host's screens. It reads one command a line
 * from standard input and prints each effect on a line that starts with a fixed word (see README).
 * Data files given as arguments are loaded into the store after the project's data/seed.json.
 */
public class Console {

    public static void main(String[] args) throws IOException {
        Out.echo = System.out;
        reset(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            exec(line);
        }
    }

    /** Runs a script on fresh data and returns the lines it printed. */
    public static List<String> run(String script, String... dataFiles) throws IOException {
        reset(dataFiles);
        for (String line : script.split("\n")) {
            exec(line);
        }
        return new ArrayList<>(Out.LINES);
    }

    private static void reset(String[] dataFiles) throws IOException {
        Store.clear();
        View.OPEN.clear();
        Out.LINES.clear();
        RequestContext.login(1L, 1L);
        try (InputStream seed = Console.class.getClassLoader().getResourceAsStream("data/seed.json")) {
            if (seed != null) {
                Store.seed(new Scanner(seed, "UTF-8").useDelimiter("\\A").next());
            }
        }
        for (String file : dataFiles) {
            Store.seed(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
        }
    }

    public static void exec(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        String[] t = trimmed.split("\\s+");
        try {
            command(t, trimmed);
            for (View view : new ArrayList<>(View.OPEN)) {
                view.flushCallBacks();
            }
        } catch (KDBizException e) {
            Out.print("ERROR", e.getMessage());
        } catch (RuntimeException | IOException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            Out.print("EXCEPTION", cause.getClass().getSimpleName() + ": " + cause.getMessage());
        }
    }

    private static String rest(String line, int words) {
        String[] parts = line.split("\\s+", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    private static void command(String[] t, String line) throws IOException {
        View view = "login".equals(t[0]) || "open".equals(t[0]) || "list".equals(t[0]) || "query".equals(t[0]) ? null : View.current();
        switch (t[0]) {
            case "login":
                RequestContext.login(Long.parseLong(t[1]), Long.parseLong(t[2]));
                break;
            case "open":
            case "list":
                FormShowParameter param = "list".equals(t[0]) ? new ListShowParameter() : new FormShowParameter();
                param.setFormId(t[1]);
                for (int i = 2; i < t.length; i++) {
                    String[] kv = t[i].split("=", 2);
                    if ("linkIds".equals(kv[0]) && param instanceof ListShowParameter) {
                        LinkQueryPkIdCollection ids = new LinkQueryPkIdCollection();
                        Arrays.stream(kv[1].split(",")).forEach(id -> ids.add(Long.valueOf(id)));
                        ((ListShowParameter) param).setLinkQueryPkIdCollection(ids);
                    } else {
                        param.getCustomParams().put(kv[0], kv[1]);
                    }
                }
                Out.print("VIEW", t[1]);
                View.open(param);
                break;
            case "set":
                FieldProp prop = view.meta.field(t[1]);
                Object value = "null".equals(t[2]) ? null : t[2];
                if (value != null && "basedata".equals(prop.getType())) {
                    value = Long.valueOf(t[2]);
                } else if (value != null && "mulbasedata".equals(prop.getType())) {
                    value = Arrays.stream(t[2].split(",")).map(Long::valueOf).toArray();
                }
                view.getModel().setValue(t[1], value, t.length > 3 ? Integer.parseInt(t[3]) : 0);
                break;
            case "addrow":
                view.getModel().createNewEntryRow(t[1]);
                break;
            case "delrow":
                view.getModel().deleteEntryRow(t[1], Integer.parseInt(t[2]));
                break;
            case "select":
                select(view, t);
                break;
            case "click":
                Control control = view.control(t[1]);
                for (ClickListener listener : new ArrayList<>(control.clickListeners)) {
                    listener.click(new EventObject(control));
                }
                break;
            case "item":
                Toolbar toolbar = (Toolbar) view.control(t[1]);
                List<ItemClickListener> listeners = new ArrayList<>(view.list ? view.plugins : toolbar.itemClickListeners);
                for (ItemClickListener listener : listeners) {
                    listener.itemClick(new ItemClickEvent(toolbar, t[2]));
                }
                break;
            case "op":
                view.invokeOperation(t[1]);
                break;
            case "f7":
                f7(view, t[1], Long.valueOf(t[2]), t.length > 3 ? Integer.parseInt(t[3]) : 0);
                break;
            case "event":
                CustomEventArgs args = new CustomEventArgs(view.control(t[1]), t[1], t[2], rest(line, 3));
                view.plugins.forEach(p -> p.customEvent(args));
                break;
            case "upload":
                upload(view, (Toolbar) view.control(t[1]), new File(t[2]));
                break;
            case "link":
                view.currentRow = new ListSelectedRow(view.rows.get(Integer.parseInt(t[2])).getPkValue());
                HyperLinkClickArgs link = new HyperLinkClickArgs(t[1]);
                for (AbstractFormPlugin p : view.plugins) {
                    ((AbstractListPlugin) p).billListHyperLinkClick(link);
                }
                break;
            case "transfer":
                ((TransferContainer) view.getControl(t[1])).choose(Arrays.asList(t[2].split(",")));
                break;
            case "filter":
                ((FilterGrid) view.getControl(t[1])).addRow(t[2], t[3], rest(line, 4));
                break;
            case "return":
                view.returnDataToParent(returnData(line));
                view.close();
                break;
            case "show":
                show(view, Arrays.copyOfRange(t, 1, t.length));
                break;
            case "query":
                Out.print("ROWS", t[1] + " " + Store.dump(t[1]));
                break;
            case "close":
                view.close();
                break;
            default:
                throw new IllegalArgumentException("未知命令：" + t[0]);
        }
    }

    private static void select(View view, String[] t) {
        FieldProp entry = view.meta == null || t.length < 2 ? null : view.meta.field(t[1]);
        if (entry != null && "entry".equals(entry.getType())) {
            ((EntryGrid) view.getControl(t[1])).selectRows(Arrays.stream(t, 2, t.length).mapToInt(Integer::parseInt).toArray());
            return;
        }
        view.getSelectedRows().clear();
        for (int i = 1; i < t.length; i++) {
            view.currentRow = new ListSelectedRow(view.rows.get(Integer.parseInt(t[i])).getPkValue());
            view.getSelectedRows().add(view.currentRow);
        }
    }

    private static void f7(View view, String field, Long pk, int row) {
        BasedataEdit edit = view.getControl(field);
        ListShowParameter param = new ListShowParameter();
        param.setFormId(view.meta.field(field).ref);
        BeforeF7SelectEvent before = new BeforeF7SelectEvent(edit, param);
        for (BeforeF7SelectListener listener : edit.beforeF7SelectListeners) {
            listener.beforeF7Select(before);
        }
        List<QFilter> filters = new ArrayList<>(param.getListFilterParameter().getQFilters());
        filters.addAll(param.getTreeFilterParameter().getQFilters());
        filters.addAll(before.getCustomQFilters());
        List<Object> pks = new ArrayList<>();
        for (DynamicObject obj : Store.load(param.getFormId(), filters.toArray(new QFilter[0]))) {
            pks.add(obj.getPkValue());
        }
        Out.print("F7", field + " " + pks);
        if (!pks.contains(pk)) {
            Out.print("F7", field + " " + pk + " not offered");
            return;
        }
        view.getModel().setValue(field, pk, row);
        AfterF7SelectEvent after = new AfterF7SelectEvent(edit, new ListSelectedRow(pk));
        for (AfterF7SelectListener listener : edit.afterF7SelectListeners) {
            listener.afterF7Select(after);
        }
    }

    private static void upload(View view, Toolbar toolbar, File file) throws IOException {
        String url = "upload/" + UUID.randomUUID() + "/" + file.getName();
        File target = new File(UrlService.attachmentDir(), url);
        target.getParentFile().mkdirs();
        Files.copy(file.toPath(), target.toPath());
        for (UploadListener listener : toolbar.uploadListeners) {
            listener.afterUpload(new UploadEvent(toolbar, new Object[]{url}));
        }
    }

    private static Object returnData(String line) {
        String data = rest(line, 1);
        if ("null".equals(data)) {
            return null;
        }
        if (!data.startsWith("{") && !data.startsWith("[")) {
            try {
                return JSON.parseObject(rest(line, 2), Class.forName(data.split("\\s+")[0]));
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return toPlain(JSON.parse(data));
    }

    /** fastjson's objects and arrays as plain HashMap and ArrayList. */
    private static Object toPlain(Object o) {
        if (o instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            ((Map<?, ?>) o).forEach((k, v) -> map.put(String.valueOf(k), toPlain(v)));
            return map;
        }
        if (o instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) o).forEach(v -> list.add(toPlain(v)));
            return list;
        }
        return o;
    }

    private static void show(View view, String[] keys) {
        if (view.list) {
            view.refreshList();
            return;
        }
        if (keys.length == 0) {
            for (IDataEntityProperty p : view.getModel().getDataEntity().getDynamicObjectType().getProperties()) {
                show(view, p.getName());
            }
            Out.print("VALUE", "modified=" + view.getModel().getDataChanged());
        }
        for (String key : keys) {
            show(view, key);
        }
    }

    private static void show(View view, String key) {
        FieldProp prop = view.meta == null ? null : view.meta.field(key);
        if (prop != null && "entry".equals(prop.getType())) {
            Out.print("ROWS", key + " " + JSON.toJSONString(fmt(view.getModel().getEntryEntity(key))));
            return;
        }
        StringBuilder sb = new StringBuilder(key);
        if (prop != null || "id".equals(key)) {
            sb.append('=').append(fmt(view.getModel().getValue(key)));
        }
        view.visible.forEach((k, v) -> sb.append(k.equals(key) ? " visible=" + v : ""));
        view.enabled.forEach((k, v) -> sb.append(k.equals(key) || k.startsWith(key + "#") ? " enabled" + k.substring(key.length()) + "=" + v : ""));
        Control control = view.getControl(key);
        if (control != null && control.state() != null) {
            sb.append(" state=").append(control.state() instanceof String ? control.state() : JSON.toJSONString(control.state()));
        }
        Out.print("VALUE", sb);
    }

    /** A value as the console prints it: basedata as its pk, rows as maps. */
    public static Object fmt(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof MulBasedataDynamicObjectCollection) {
            List<Object> pks = new ArrayList<>();
            ((DynamicObjectCollection) v).forEach(row -> pks.add(row.getDynamicObject("fbasedataid").getPkValue()));
            return pks;
        }
        if (v instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            ((DynamicObjectCollection) v).forEach(row -> rows.add(plain(row)));
            return rows;
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        return v instanceof java.math.BigDecimal ? ((java.math.BigDecimal) v).toPlainString() : v;
    }

    public static Map<String, Object> plain(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            map.put(p.getName(), fmt(obj.get(p.getName())));
        }
        return map;
    }
}
