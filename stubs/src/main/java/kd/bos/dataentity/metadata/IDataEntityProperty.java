// Stand-in for the platform's IDataEntityProperty: one property of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    IDataEntityType getParent();

    LocaleString getDisplayName();

    Object getValueFast(Object dataEntity);

    void setValueFast(Object dataEntity, Object value);
}
