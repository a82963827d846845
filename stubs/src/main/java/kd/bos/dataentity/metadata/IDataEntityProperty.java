package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in of the host's property description. */
public interface IDataEntityProperty {

    String getName();

    LocaleString getDisplayName();
}
