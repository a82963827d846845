/*
 * Moves records between a source entity and its archive entity. archive and revoke both call move
 * with the direction swapped. move loads the given primary keys from one side, builds a new object
 * of the other type for each, copies every property both types share, saves the copies and then
 * deletes the originals. The archive entity for a source entity is read from configuration type
 * bill_archive.
 */
package kd.imc.bdm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * 单据归档：按归档映射（配置类型 bill_archive，键为原单据）在原单据与归档单据之间移动数据
 */
public class BillArchiveHelper {

    /**
     * Returns null when bill_archive has no entry for sourceEntity.
     */
    public static String getArchiveEnetity(String sourceEntity) {
        return ImcConfigUtil.getValue("bill_archive", sourceEntity);
    }

    /**
     * 原单据移入归档单据，id 不变
     */
    public static void archive(String sourceEntity, String archiveEntity, List<Long> pks) {
        move(sourceEntity, archiveEntity, pks);
    }

    /**
     * 归档单据移回原单据
     */
    public static void revoke(String sourceEntity, String archiveEntity, List<Long> pks) {
        move(archiveEntity, sourceEntity, pks);
    }

    private static void move(String from, String to, List<Long> pks) {
        DynamicObject[] sources = BusinessDataServiceHelper.load(pks.toArray(), EntityMetadataCache.getDataEntityType(from));
        DynamicObject[] targets = new DynamicObject[sources.length];
        Object[] ids = new Object[sources.length];
        for (int i = 0; i < sources.length; i++) {
            // Each target is a fresh object. copy also carries over the primary key property when
            // both types have it, so the moved record keeps its id.
            targets[i] = BusinessDataServiceHelper.newDynamicObject(to);
            copy(sources[i], targets[i]);
            ids[i] = sources[i].getPkValue();
        }
        // Save runs before delete, so if save throws, the delete is never reached and the source
        // records stay in place.
        SaveServiceHelper.save(targets);
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(from), ids);
    }

    private static void copy(DynamicObject source, DynamicObject target) {
        // Iterates the target's properties. Source fields the target lacks are dropped, and target
        // fields the source lacks keep their new-object defaults.
        for (IDataEntityProperty property : target.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            if (source.getDynamicObjectType().getProperty(name) == null) {
                continue;
            }
            Object value = source.get(name);
            // Entry collections are not assigned directly. Each source row is copied recursively
            // into a new row added to the target's own collection, so the same shared-property
            // rule applies at row level.
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    copy(row, rows.addNew());
                }
            } else {
                target.set(name, value);
            }
        }
    }
}
