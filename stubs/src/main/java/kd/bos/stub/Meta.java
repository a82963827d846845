package kd.bos.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

/**
 * Host stand-in: the form and entity metadata, read from meta/&lt;id&gt;.meta on the class path. Lines:
 * name (display only), plugin, listplugin, op &lt;key&gt; &lt;type&gt; [class ...], listfilter &lt;field&gt; &lt;cp&gt; &lt;value&gt;,
 * control &lt;key&gt; &lt;type&gt;, entry &lt;key&gt; &lt;name&gt;, field &lt;key&gt; &lt;type&gt; &lt;name&gt; [ref= default= items= isv]
 * (an indented field belongs to the entry above it).
 */
public class Meta {
    private static final Map<String, Meta> CACHE = new HashMap<>();

    public final String id;
    public final MainEntityType type;
    public final List<String> plugins = new ArrayList<>();
    public final List<String> listPlugins = new ArrayList<>();
    public final Map<String, String[]> ops = new LinkedHashMap<>();
    public final List<QFilter> listFilters = new ArrayList<>();
    public final Map<String, String> controls = new LinkedHashMap<>();
    /** Field key to the entry holding it (null for header fields). */
    public final Map<String, String> fieldEntry = new LinkedHashMap<>();
    public final Map<String, FieldProp> fields = new LinkedHashMap<>();

    private Meta(String id) {
        this.id = id;
        this.type = new MainEntityType(id);
    }

    public static synchronized Meta get(String id) {
        if (id == null) {
            return null;
        }
        if (!CACHE.containsKey(id)) {
            InputStream in = Meta.class.getClassLoader().getResourceAsStream("meta/" + id + ".meta");
            CACHE.put(id, in == null ? null : parse(id, in));
        }
        return CACHE.get(id);
    }

    public FieldProp field(String key) {
        return key == null ? null : fields.get(key.toLowerCase());
    }

    private static Meta parse(String id, InputStream in) {
        Meta meta = new Meta(id);
        EntryProp entry = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }
                String[] t = trimmed.split("\\s+");
                switch (t[0]) {
                    case "name": break;
                    case "plugin": meta.plugins.add(t[1]); break;
                    case "listplugin": meta.listPlugins.add(t[1]); break;
                    case "op": meta.ops.put(t[1], Arrays.copyOfRange(t, 2, t.length)); break;
                    case "listfilter": meta.listFilters.add(new QFilter(t[1], t[2], t[3])); break;
                    case "control": meta.controls.put(t[1], t[2]); break;
                    case "entry":
                        entry = new EntryProp(t[1], t.length > 2 ? t[2] : t[1], new DynamicObjectType(t[1]));
                        meta.type.addProperty(entry);
                        meta.fields.put(t[1].toLowerCase(), entry);
                        break;
                    case "field":
                        FieldProp prop = field(t);
                        boolean inEntry = Character.isWhitespace(line.charAt(0)) && entry != null;
                        (inEntry ? entry.getDynamicCollectionItemPropertyType() : meta.type).addProperty(prop);
                        meta.fields.put(t[1].toLowerCase(), prop);
                        meta.fieldEntry.put(t[1].toLowerCase(), inEntry ? entry.getName() : null);
                        break;
                    default:
                        throw new IllegalStateException(id + ".meta: " + line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return meta;
    }

    private static FieldProp field(String[] t) {
        FieldProp prop = new FieldProp(t[1], t[2], t.length > 3 && !t[3].contains("=") ? t[3] : t[1]);
        for (int i = 3; i < t.length; i++) {
            String[] kv = t[i].split("=", 2);
            if ("isv".equals(kv[0])) {
                prop.isv = true;
            } else if ("ref".equals(kv[0])) {
                prop.ref = kv[1];
            } else if ("default".equals(kv[0])) {
                prop.defaultValue = kv[1];
            } else if ("items".equals(kv[0])) {
                for (String item : kv[1].split(",")) {
                    String[] vc = item.split(":", 2);
                    prop.items.add(new String[]{vc[0], vc.length > 1 ? vc[1] : vc[0]});
                }
            }
        }
        if (prop.getRowType() != null) {
            FieldProp ref = new FieldProp("fbasedataid", "basedata", prop.getDisplayName().getLocaleValue());
            ref.ref = prop.ref;
            prop.getRowType().addProperty(ref);
        }
        return prop;
    }
}
