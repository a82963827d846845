package kd.bos.entity;

import kd.bos.exception.KDBizException;
import kd.bos.stub.Meta;

/** Stand-in of the host's metadata cache, read from the meta/*.meta files. */
public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        Meta meta = Meta.get(entityNumber);
        if (meta == null) {
            throw new KDBizException("元数据不存在：" + entityNumber);
        }
        return meta.type;
    }
}
