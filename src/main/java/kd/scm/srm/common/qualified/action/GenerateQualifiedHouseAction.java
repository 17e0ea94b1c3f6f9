/*
 * Builds or refreshes a qualified-supplier archive record for each SRM supplier and each business
 * org it maps to, keyed by that org's control unit. Houses already in the context's qualify-house
 * map are re-enabled. Missing ones are created from the SRM supplier, its master-data supplier and
 * the chosen supplier status, then entered into that map so later orgs of the same control unit
 * reuse them. Fields are copied from the SRM supplier through the srm_supplier to
 * srm_supplier_qualifyhouse mapping. Every gathered house is added to the context's qualified
 * infos without being saved here.
 */
package kd.scm.srm.common.qualified.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.constant.BillAssistConstant;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeResult;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeSupplierContext;
import kd.sdk.scm.srm.extpoint.mapping.SrmMapping;

/**
 * @Description 生成合格供应商档案目录行为
 */
public class GenerateQualifiedHouseAction extends AbstractQualifiedAction {
	
	/**
	 * When true, houses that already exist are also overwritten from the SRM supplier; new houses
	 * are filled either way.
	 */
	private boolean coverFromSrmSupplier = true;
    @Override
    public void doAction(SyncIndividualizeSupplierContext context, SyncIndividualizeResult individualizeResult) {
        // Returns without action if the context, its supplier ids, its control-unit org ids or its
        // qualify-house map is null, so GetQualifiedInfoMapAction must have set the map first.
        if(context == null || context.getSrmSupplierIds() == null || context.getCuOrgIds()== null || context.getQualifyHouseInfo() == null) {
            return;
        }
        Map<String, DynamicObject> qualifyHouseInfo = context.getQualifyHouseInfo();

        Map<Long, DynamicObject> srmSupplierMap = context.getSrmSupplierMap();
        
        Map<Long, DynamicObject> bdSupplierMap = context.getBdSupplierMap();
        
        fillSrmMappingSet("srm_srmsupplier_qualifyhouse", "srm_supplier", "srm_supplier_qualifyhouse", context, individualizeResult);
        
        Map<String, SrmMapping> srmMapping = context.getSrmMappingSet().getSrmMapping("srm_supplier#srm_supplier_qualifyhouse");
        
        Map<Long, Long> bizOrgToCUMap = context.getBizOrgToCUMap();
        
        Set<Map.Entry<Long, Set<Long>>> entries = context.getSrmSupplierToOrgMap().entrySet();
        
        Iterator<Map.Entry<Long, Set<Long>>> iterator = entries.iterator();
        
        MainEntityType supplierstatusType = EntityMetadataCache.getDataEntityType("bd_supplierstatus");
        
        DynamicObject supplierStatus;
        // A supplierStatusId in the custom map overrides the default status
        // BillAssistConstant.SUPPLIER_STATUS_LATENT.
        Object supplierStatusId = context.getCustomMap().get("supplierStatusId");
        if (supplierStatusId != null) {
        	supplierStatus = BusinessDataServiceHelper.loadSingle(supplierStatusId, supplierstatusType);
        } else {
        	supplierStatus = BusinessDataServiceHelper.loadSingle(BillAssistConstant.SUPPLIER_STATUS_LATENT, supplierstatusType);
        }
        
        Map<Object, DynamicObject> cuInfoMaps = new HashMap<>(16);
        // Control-unit org objects are loaded once for all orgs and keyed by org id; the load is
        // skipped when there is no business-org mapping.
        if(bizOrgToCUMap.size() > 0) {
            Map<Object, DynamicObject> cuInfoMap = BusinessDataServiceHelper.loadFromCache(bizOrgToCUMap.values().toArray(), "bos_org");
            if(cuInfoMap != null) {
                cuInfoMaps.putAll(cuInfoMap);
            }
        }
        
        List<DynamicObject> qualifyHouses = new ArrayList<>();
        while (iterator.hasNext()) {
        	Map.Entry<Long, Set<Long>> next = iterator.next();
        	Set<Long> value = next.getValue();
        	
        	// Suppliers absent from srmSupplierMap are skipped without any failure entry.
        	DynamicObject srmSupplier = srmSupplierMap.get(next.getKey());
        	if (srmSupplier == null) {
                continue;
            }
        	long masterId = srmSupplier.getLong("supplier_id");
        	
        	String srmSupplierName = srmSupplier.getString("name");
        	
        	Object bizpartner = srmSupplier.get("bizpartner");
        	
        	// Without a master-data supplier, every org of this SRM supplier gets a failure result
        	// and no house is built for it.
        	DynamicObject bdSupplier = bdSupplierMap.get(masterId);
        	if (bdSupplier == null) {
        	    for (Long org : value) {
        	        individualizeResult.buildFailData(next.getKey(), org, String.format(
                            ResManager.loadKDString("“%1$s”对应的主数据供应商数据不存在。",
                                    "GenerateQualifiedHouseAction_0", "scm-srm-common", new Object[0]),
                            srmSupplierName));
                }
                continue;
            }
        	
        	for (Long org : value) {
        		
        		Long cuOrg = bizOrgToCUMap.get(org);
        		
        		// The key is the control-unit id and the SRM supplier id joined by a hyphen, e.g.
        		// "100-200", the same form GetQualifiedInfoMapAction uses.
        		DynamicObject qualifyHouse = qualifyHouseInfo.get(cuOrg + "-" + next.getKey());
        		
        		/*
        		 * 合格档案目录
        		 */
                if(qualifyHouse == null) {
                    /*
                     * 创建
                     */
                    qualifyHouse = createOrUpdateQualifyHouse(null);
                    
                    // The control unit serves as both the create org and the use org of the new
                    // house.
                    DynamicObject createOrg = cuInfoMaps.get(cuOrg);
                    qualifyHouse.set("createorg", createOrg);
                    qualifyHouse.set("createorg_id", cuOrg);
                    qualifyHouse.set("supplier_id", masterId);
                    qualifyHouse.set("name", srmSupplierName);
                    qualifyHouse.set("supplier", bdSupplier);
                    qualifyHouse.set("srmsupplier", srmSupplier);
                    qualifyHouse.set("srmsupplier_id", next.getKey());
                    qualifyHouse.set("bizpartner", bizpartner);
                    qualifyHouse.set("supplier_status", supplierStatus);
                    qualifyHouse.set("enable", "1");
                    qualifyHouse.set("useorg", createOrg);
                    qualifyHouse.set("ctrlstrategy", bdSupplier != null ? bdSupplier.getString("ctrlStrategy") : "2");
                    
                    qualifyHouses.add(qualifyHouse);
                    // Another org of the same control unit finds this house instead of making one.
                    qualifyHouseInfo.put(cuOrg + "-" + next.getKey(), qualifyHouse);
                } else {
                    // An existing house is re-enabled and given the status chosen above, and
                    // gathered once however many orgs of its control unit lead to it.
                    qualifyHouse.set("supplier_status", supplierStatus);
                    qualifyHouse.set("enable", "1");
                    if (!qualifyHouses.contains(qualifyHouse)) {
                        qualifyHouses.add(qualifyHouse);
                    }
                }
        		
        		// An id of 0 marks a house not yet saved, such as one created above, and such a
        		// house is always filled through the mapping. A saved house is filled only when
        		// coverFromSrmSupplier is true. The fill runs once per org, so a house shared by
        		// several orgs is filled repeatedly.
        		long qualifyHouseId = qualifyHouse.getLong("id");
                if(qualifyHouseId == 0) {
                    coverTargetBill(srmSupplier, qualifyHouse, srmMapping);
                }
                if(coverFromSrmSupplier && qualifyHouseId != 0) {
                    coverTargetBill(srmSupplier, qualifyHouse, srmMapping);
                }
        	}
            
        }
        context.getQualifiedInfos().addAll(qualifyHouses);
    }
    
    /**
     * Returns a new srm_supplier_qualifyhouse object when given null, and otherwise returns the
     * given object unchanged.
     */
    private DynamicObject createOrUpdateQualifyHouse(DynamicObject qualifyhouse) {
        if(qualifyhouse == null) {
            qualifyhouse = BusinessDataServiceHelper.newDynamicObject("srm_supplier_qualifyhouse");
            return qualifyhouse;
        }
        
        return qualifyhouse;
    }
    
    /**
     * Set this to false to leave the fields of existing houses as they are.
     */
    public void setCoverFromSrmSupplier(boolean coverFromSrmSupplier) {
	    this.coverFromSrmSupplier = coverFromSrmSupplier;
    }

}
