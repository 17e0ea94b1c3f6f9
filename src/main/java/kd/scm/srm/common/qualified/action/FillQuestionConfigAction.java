/*
 * Turns the sourcing question configurations referenced by the context's question infos into field
 * mappings from srm_questions to srm_supplier, one mapping map per configuration. While gathering
 * configuration ids, it also adds each question's publishing org and supplier to the context. Each
 * enabled tab field row is resolved by name, first as a header property of both entities and
 * otherwise through a flattened map of all their fields. A field that lives in an entry on both
 * sides becomes a sub-mapping of a mapping between the two entries.
 */
package kd.scm.srm.common.qualified.action;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeResult;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeSupplierContext;
import kd.sdk.scm.srm.extpoint.mapping.SrmMapping;
import kd.sdk.scm.srm.extpoint.mapping.SrmMappingSet;

/**
 * @Description 寻源问题配置映射行为
 */
public class FillQuestionConfigAction extends AbstractQualifiedAction {
	
	@Override
	public void doAction(SyncIndividualizeSupplierContext context, SyncIndividualizeResult result) {
        // Configuration ids are collected in a set, so questions that share a configuration cause
        // it to be queried only once.
        Set<Long> questionsConfigIds = new HashSet<Long>(16);
		for (DynamicObject supQuestionInfo : context.getQuestionInfos()) {
        	long questionOrgId = supQuestionInfo.getLong("questionorg_id");
        	long questionSupplierId = supQuestionInfo.getLong("questionsupplier_id");
        	long questionsConfigId = supQuestionInfo.getLong("questionsconfig_id");
        	
        	questionsConfigIds.add(questionsConfigId);
        	context.getQuestionPublishOrgIds().add(questionOrgId);
        	context.getSrmSupplierIds().add(questionSupplierId);
        }
		
		SrmMappingSet srmMappingSet = context.getSrmMappingSet();
		
		QFilter qFilter = new QFilter("id", "in", questionsConfigIds);
		qFilter.and("tabentry.tabenable", "=", "1");
		
		MainEntityType sourceEntityType = EntityMetadataCache.getDataEntityType("srm_questions");
		DataEntityPropertyCollection sourceProperty = sourceEntityType.getProperties();
		
		MainEntityType targetEntityType = EntityMetadataCache.getDataEntityType("srm_supplier");
		DataEntityPropertyCollection targetProperty = targetEntityType.getProperties();
		
		Map<String, IDataEntityProperty> sourceMap = getPropertyMap(sourceEntityType);
		Map<String, IDataEntityProperty> targetMap = getPropertyMap(targetEntityType);
		
		// Rows are sorted by lock and then by visibility, ascending, so unlocked rows are handled
		// before locked ones. Once a visible unlocked field has created an entry mapping, locked
		// fields of that entry that come later are still added under it.
		String selects = "id,tabentry.tabno, tabentry.fieldentry.fieldno,tabentry.fieldentry.visible,tabentry.fieldentry.lock";
		DynamicObjectCollection questionsconfigs = QueryServiceHelper.query(
				"pbd_questionconfig",
				selects,
				new QFilter[] { qFilter },
				"tabentry.fieldentry.lock asc,tabentry.fieldentry.visible asc");
		for (DynamicObject questionsconfig : questionsconfigs) {
			// Mappings are kept per configuration, under pbd_questionconfig followed directly by
			// the configuration id, e.g. pbd_questionconfig123.
			Map<String, SrmMapping> mapping = srmMappingSet.getSrmMapping("pbd_questionconfig" + questionsconfig.getString("id"));
			boolean visible = questionsconfig.getBoolean("tabentry.fieldentry.visible");
            boolean lock = questionsconfig.getBoolean("tabentry.fieldentry.lock");
			String fieldno = questionsconfig.getString("tabentry.fieldentry.fieldno");
			IDataEntityProperty sourcePro = sourceProperty.get(fieldno);
			IDataEntityProperty targetPro = targetProperty.get(fieldno);
			// A field that is a header property of neither entity is looked up in the flattened
			// field maps, which also hold entry fields.
			if(sourcePro == null && targetPro == null) {
				IDataEntityProperty sp = sourceMap.get(fieldno);
				IDataEntityProperty tp = targetMap.get(fieldno);
				// Only when the field sits in an entry on both sides is it mapped inside a mapping
				// between the two entries' header properties.
				if(sp != null && sp.getParent() instanceof EntryType && tp != null && tp.getParent() instanceof EntryType) {
					String sourceEntryName = sp.getParent().getName();
					String targetEntryName = tp.getParent().getName();
					IDataEntityProperty sourceEntryProperty = sourceProperty.get(sourceEntryName);
					IDataEntityProperty targetEntryProperty = targetProperty.get(targetEntryName);
					if(targetEntryProperty != null) {
						SrmMapping entryMapping = new SrmMapping(sourceEntryName, sourceEntryProperty, targetEntryName, targetEntryProperty);
						SrmMapping srmMapping = mapping.get(entryMapping.toString());
						// Only a visible, unlocked field can create the entry mapping; after that,
						// each further field of the same entry is added as a sub-mapping
						// regardless of its visibility or lock.
						if (srmMapping == null && (visible && !lock)) {
							srmMapping = entryMapping;
							mapping.put(srmMapping.toString(), entryMapping);
						}
						if (srmMapping != null) {
							Map<String, SrmMapping> subMapping = srmMapping.getSubMapping();
							SrmMapping fieldMapping = new SrmMapping(fieldno, sp, fieldno, tp);
							subMapping.put(fieldMapping.toString(), fieldMapping);
						}
					}
				} else {
					// A field found on both sides, but not inside entries on both, is mapped
					// directly only when it is visible and unlocked.
					if(sp != null && tp != null && (visible && !lock)) {
						SrmMapping srmMapping = new SrmMapping(fieldno, sp, fieldno, tp);
						mapping.put(srmMapping.toString(), new SrmMapping(fieldno, sp, fieldno, tp));
					}
				}
			} else {
				// A field that is a header property of at least one entity must be one on both
				// sides; taxrate is mapped even when hidden or locked.
				if(sourcePro != null && targetPro != null && ((visible && !lock) || "taxrate".equals(fieldno))) {
					SrmMapping srmMapping = new SrmMapping(fieldno, sourcePro, fieldno, targetPro);
					mapping.put(srmMapping.toString(), new SrmMapping(fieldno, sourcePro, fieldno, targetPro));
				}
			}
		}
	}
    
    /**
     * Flattens the fields of every entity of the type into one map keyed by field name; when names
     * clash, the entity put last wins.
     */
    private Map<String,IDataEntityProperty> getPropertyMap(MainEntityType sourceEntityType) {
    	Map<String,EntityType> sourceAllEntities = sourceEntityType.getAllEntities();
        Iterator<Map.Entry<String, EntityType>> iterator = sourceAllEntities.entrySet().iterator();
        
        Map<String, IDataEntityProperty> headerFields = sourceEntityType.getFields();
        
        Map<String,IDataEntityProperty> map = new HashMap<>();
        
        while (iterator.hasNext()) {
        	Map.Entry<String, EntityType> next = iterator.next();
        	EntityType value = next.getValue();
        	Map<String, IDataEntityProperty> fields = value.getFields();
        	map.putAll(fields);
        	
        }
        
        // Header fields are put last so that they win over any entry field with the same name.
        map.putAll(headerFields);
        return map;
    }
}
