/*
 * Builds the field mapping from srm_supplier to bd_supplier out of the enabled pbd_supchgcfmparam
 * records and writes it into the context's mapping set.
 */
package kd.scm.srm.common.qualified.action;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeResult;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeSupplierContext;
import kd.sdk.scm.srm.extpoint.mapping.SrmMappingCollector;
import kd.sdk.scm.srm.extpoint.mapping.SrmMappingSet;

/**
 * @Description 变更字段映射行为
 */
public class FillChgFieldsMapAction extends AbstractQualifiedAction {
	
	@Override
	public void doAction(SyncIndividualizeSupplierContext context, SyncIndividualizeResult result) {
    	SrmMappingSet srmMappingSet = context.getSrmMappingSet();
    	
    	String selects = "id,number,entryentity.sourcefield,entryentity.targetfield";
    	// Because entry fields are selected, each returned row carries one source/target pair, so
    	// a record with several entry rows yields several rows here.
    	DynamicObjectCollection query = QueryServiceHelper.query("pbd_supchgcfmparam", selects, new QFilter[] {new QFilter("enable", "=", "1")});
    	
    	SrmMappingCollector collector = new SrmMappingCollector("srm_supplier", "bd_supplier");
    	
    	for (DynamicObject info : query) {
    		collector.collect(info.getString("entryentity.sourcefield"), info.getString("entryentity.targetfield"));
    	}
    	
    	// The collected pairs reach the context's mapping set only through this call, after all
    	// rows are read.
    	collector.createSrmMappingSetItem(srmMappingSet);
	}
}
