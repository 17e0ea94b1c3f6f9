// Stand-in for the platform's ILocaleString: a text held per language.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    /** The text in the language of the current request. */
    String getLocaleValue();
}
