/*
 * Fills the mapping from srm_supplier_qualifyhouse to bd_supplier through the shared base-class
 * routine. It then records every mapped source field as an individualized property in the
 * context's mapping set.
 */
package kd.scm.srm.common.qualified.action;

import java.util.Iterator;
import java.util.Map;

import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeResult;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeSupplierContext;
import kd.sdk.scm.srm.extpoint.mapping.SrmMapping;

/**
 * @Description srm合格供应商数据包和b主数据供应商字段映射行为
 */
public class FillQualifyToBdSupplierMapAction extends AbstractQualifiedAction {
    
    @Override
    public void doAction(SyncIndividualizeSupplierContext context, SyncIndividualizeResult result) {
    	fillSrmMappingSet("srm_qualify_bdsupplier", "srm_supplier_qualifyhouse", "bd_supplier", context, result);
        
        /*
         * 填充供应商个性化字段，即供应商侧的字段编码
         */
        Map<String, SrmMapping> srmMapping = context.getSrmMappingSet().getSrmMapping("srm_supplier_qualifyhouse#bd_supplier");
        // The lookup key is the source and target entity names joined by '#', the same two names
        // passed to fillSrmMappingSet above, so this must follow that call.
        Iterator<Map.Entry<String, SrmMapping>> iterator = srmMapping.entrySet().iterator();
        while (iterator.hasNext()) {
        	Map.Entry<String, SrmMapping> next = iterator.next();
        	SrmMapping value = next.getValue();
        	// Null mapping entries are skipped.
        	if (value != null) {
        		context.getSrmMappingSet().getIndividualizeProperties().add(value.getSourceField());
        	}
        }
    }
}
