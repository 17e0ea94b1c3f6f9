// Stand-in for the platform's EntryType: the row type of an entry; it carries the entry's name.
package kd.bos.entity;

public class EntryType extends EntityType {

    public EntryType(String name) {
        super(name);
    }
}
