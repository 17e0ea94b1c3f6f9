// Stand-in for the platform's FlexProp: a flexible-field value, kept as it is set.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FlexProp extends DynamicProperty {

    public FlexProp(String name) {
        super(name, "flex");
    }
}
