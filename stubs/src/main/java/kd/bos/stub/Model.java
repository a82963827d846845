package kd.bos.stub;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.property.FieldProp;

/**
 * Host stand-in: a form's data model. setValue fires propertyChanged to the view's plug-ins when the
 * value changes, except between beginInit and endInit; an entry field without a row means row 0.
 */
public class Model implements IDataModel {
    private final View view;
    DynamicObject data;
    private int init;
    private boolean dataChanged;

    Model(View view, DynamicObject data) {
        this.view = view;
        this.data = data;
    }

    private DynamicObject target(String key, int row) {
        String entry = view.meta == null ? null : view.meta.fieldEntry.get(key.toLowerCase());
        return entry == null ? data : getEntryEntity(entry).get(row);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, 0);
    }

    @Override
    public Object getValue(String key, int row) {
        return target(key, row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject target = target(key, row);
        Object old = target.get(key);
        target.set(key, value);
        Object now = target.get(key);
        if (!same(old, now)) {
            dataChanged = true;
            if (init == 0) {
                view.firePropertyChanged(view.meta.field(key), new ChangeData(row, now));
            }
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return !(a instanceof DynamicObjectCollection) && Objects.equals(a, b);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = rows.addNew();
        for (Object p : row.getDynamicObjectType().getProperties()) {
            FieldProp prop = (FieldProp) p;
            if (prop.defaultValue != null) {
                row.set(prop.getName(), prop.defaultValue);
            }
        }
        dataChanged = true;
        return rows.size() - 1;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
        dataChanged = true;
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init--;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }
}
