/*
 * Turns the supplier-library ids in the context into lookup maps that later actions use. When no
 * ids are given, it marks the result failed and throws a business exception. Otherwise it loads
 * the srm_supplier records and takes each one's supplier_id as a bd_supplier master id. It then
 * loads those bd_supplier records and stores the master id set and both id-keyed maps on the
 * context, where IndividualizeSupplierAction reads the bd supplier map and master ids.
 */
package kd.scm.srm.common.qualified.action;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeResult;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeSupplierContext;

public class GetSrmSupplierMapAction extends AbstractQualifiedAction {

    @Override
    public void doAction(SyncIndividualizeSupplierContext context, SyncIndividualizeResult individualizeResult) {
        // A null or empty id collection stops the sync: the result is marked failed with the
        // localized message, the same text is thrown, and none of the context maps is set.
        if (context.getSrmSupplierIds() == null || context.getSrmSupplierIds().size() == 0) {
            individualizeResult.setSuccess(false);
            individualizeResult.setMessage(ResManager.loadKDString("未匹配到有效的供应商库数据,请检查输入信息。", "GetSrmSupplierMapAction_0", "scm-srm-common"));
            throw new KDBizException(individualizeResult.getMessage());
        }
        MainEntityType mainType = EntityMetadataCache.getDataEntityType("srm_supplier");
        DynamicObject[] srmSupplierInfo = BusinessDataServiceHelper.load(context.getSrmSupplierIds().toArray(), mainType);
        Map<Long, DynamicObject> srmSupplierMap = new HashMap<>(srmSupplierInfo.length);

        Set<Long> masterIds = new HashSet<>(srmSupplierInfo.length);
        for (DynamicObject supplier : srmSupplierInfo) {
            srmSupplierMap.put(supplier.getLong("id"), supplier);
            // supplier_id links the library record to its bd_supplier master; the set merges
            // suppliers that share one master, so each master is loaded once.
            masterIds.add(supplier.getLong("supplier_id"));
        }

        mainType = EntityMetadataCache.getDataEntityType("bd_supplier");
        DynamicObject[] bdSupplier = BusinessDataServiceHelper.load(masterIds.toArray(), mainType);
        Map<Long, DynamicObject> bdMasterMap = new HashMap<>(bdSupplier.length);
        for (DynamicObject supplier : bdSupplier) {
            long id = supplier.getLong("id");
            bdMasterMap.put(id, supplier);
        }

        context.setBdMasterIds(masterIds);
        context.setBdSupplierMap(bdMasterMap);
        context.setSrmSupplierMap(srmSupplierMap);
    }
}
