// Stand-in for the shared SCM library's ORMUtil.
package kd.scm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class ORMUtil {

    public static DynamicObject newDynamicObject(String entity) {
        return ORM.create().newDynamicObject(entity);
    }
}
