// Stand-in for the platform's AttachmentProp: attachment rows, each pointing at a bd_attachment record.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class AttachmentProp extends MulBasedataProp {

    public AttachmentProp(String name, DynamicObjectType itemType) {
        super(name, "attach", itemType);
    }
}
