// Stand-in for the master-data module's grouping service (bd/bd/IMasterDataStandardService): puts each supplier in the
// group under the standard, in its bd_suppliergroupdetail record.
package kd.bd.master;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class MasterDataStandardService {

    public void updateGroupStandard(DynamicObject[] suppliers, Long groupId, Long standardId) {
        for (DynamicObject supplier : suppliers) {
            DynamicObject detail = BusinessDataServiceHelper.loadSingle("bd_suppliergroupdetail",
                    new QFilter("supplier", "=", supplier.getPkValue()).and("standard", "=", standardId).toArray());
            if (detail == null) {
                detail = BusinessDataServiceHelper.newDynamicObject("bd_suppliergroupdetail");
                detail.set("supplier", supplier.getPkValue());
                detail.set("standard", standardId);
            }
            detail.set("group", groupId);
            SaveServiceHelper.save(new DynamicObject[] {detail});
        }
    }
}
