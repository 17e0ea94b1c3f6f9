// Stand-in for the master-data module's grouping service (bd/bd/IMasterDataStandardService, and with compensation on
// bd/bd/UpdateMasterDataGroupService): puts each supplier in the group under the standard, in its
// bd_suppliergroupdetail record.
package kd.bd.master;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class MasterDataStandardService {

    /** The compensated form: dataIds of the records of entity, groupId and groupStrandId. */
    public void updateGroupStandard(CommonParam param) {
        DynamicObject[] records = BusinessDataServiceHelper.load(((List<?>) param.get("dataIds")).toArray(),
                EntityMetadataCache.getDataEntityType((String) param.get("entity")));
        updateGroupStandard(records, (Long) param.get("groupId"), (Long) param.get("groupStrandId"));
    }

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
