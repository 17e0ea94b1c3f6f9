/*
 * Fills the mapping from srm_questions to srm_supplier_qualifyhouse through the base-class
 * routine. It then records the key of every attachment panel on the srm_questions form in the
 * context's panel list.
 */
package kd.scm.srm.common.qualified.action;

import java.util.List;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeResult;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeSupplierContext;

/**
 * @Description 寻源问题表单和合格供应商夺目录映射行为
 */
public class FillQuestionToQualifyMapAction extends AbstractQualifiedAction {
	
    @Override
    public void doAction(SyncIndividualizeSupplierContext context, SyncIndividualizeResult result) {
    	fillSrmMappingSet("srm_question_srmqualify", "srm_questions", "srm_supplier_qualifyhouse", context, result);
        
        /*
         * 填充附件面板
         */
        String id = MetadataDao.getIdByNumber("srm_questions", MetaCategory.Form);
        // Reads the runtime form metadata, whose id was looked up from the form number on the line
        // above.
        FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        List<ControlAp<?>> items = formMeta.getItems();
        for (ControlAp<?> item : items) {
        	// Only items of type AttachmentPanelAp are taken, and all other controls are ignored.
        	if (item instanceof AttachmentPanelAp) {
            	context.getSrmPanels().add(item.getKey());
            }
        }
    }
}
