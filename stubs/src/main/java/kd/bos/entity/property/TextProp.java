// Stand-in for the platform's TextProp (and its multi-language form): a text field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextProp extends DynamicProperty {

    public TextProp(String name, boolean multiLanguage) {
        super(name, multiLanguage ? MULTI_LANG : TEXT);
    }
}
