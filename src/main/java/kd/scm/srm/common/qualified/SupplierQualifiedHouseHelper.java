/*
 * Builds an ordered list of SyncIndividualizeAction steps and runs it against one fresh
 * SyncIndividualizeSupplierContext and SyncIndividualizeResult. handlerModify starts from supplier
 * question records, and generateQualifiedAndModify starts from a map of SRM supplier id to use org
 * ids. Before running, each list and the entry point's name are handed to the extension service
 * registered as "SCM_SRM_SUPPLIER_QUALIFIEDSERVICE_EXT", which can alter the steps in place. The
 * steps then run in list order, all sharing the same context and result. isGroupControl reads
 * system parameters and decides whether supplier individualization takes part.
 */
package kd.scm.srm.common.qualified;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.scm.common.util.ParamUtil;
import kd.scm.srm.common.qualified.action.FillChgFieldsMapAction;
import kd.scm.srm.common.qualified.action.FillQualifyToBdSupplierMapAction;
import kd.scm.srm.common.qualified.action.FillQuestionConfigAction;
import kd.scm.srm.common.qualified.action.FillQuestionToQualifyMapAction;
import kd.scm.srm.common.qualified.action.GenerateQualifiedHouseAction;
import kd.scm.srm.common.qualified.action.GetQualifiedInfoMapAction;
import kd.scm.srm.common.qualified.action.GetSrmSupplierMapAction;
import kd.scm.srm.common.qualified.action.IndividualizeSupplierAction;
import kd.scm.srm.common.qualified.action.QuestionToCommonSupplierAction;
import kd.scm.srm.common.qualified.action.StrategyCUMappingAction;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeResult;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeSupplierContext;
import kd.sdk.scm.srm.extpoint.qualified.ISupplierQualifiedService;
import kd.sdk.scm.srm.extpoint.qualified.SyncIndividualizeAction;

public class SupplierQualifiedHouseHelper {

    /**
     * Wraps one supplier into a one-entry map, e.g. supplier 7 with orgs {1,2} becomes {7:{1,2}},
     * then delegates with no custom parameters.
     */
    public static SyncIndividualizeResult generateQualifiedAndModify(Long srmSupplierId, Set<Long> useOrgIds, boolean isCover) {
        Map<Long, Set<Long>> cmap = new HashMap<>();
        cmap.put(srmSupplierId, useOrgIds);
        return generateQualifiedAndModify(cmap, isCover);
    }

    public static SyncIndividualizeResult handlerModify(List<DynamicObject> supQuestionInfos, Map<String, Object> paramMap) {
        List<SyncIndividualizeAction> actions = new ArrayList<>();
        SyncIndividualizeSupplierContext context = new SyncIndividualizeSupplierContext();
        SyncIndividualizeResult individualizeResult = new SyncIndividualizeResult();
        // Runs before paramMap is applied and, on the non-group path, stores the individuation
        // flag on the context. Unlike generateQualifiedAndModify, group control does not stop the
        // run here; it only leaves IndividualizeSupplierAction off the list.
        boolean isGroupControl = isGroupControl(context);
        // setCustomMap replaces the context's custom map with the caller's map itself, whereas
        // generateQualifiedAndModify copies entries into the existing one; a null paramMap leaves
        // the default map in place.
        if (paramMap != null){
            context.setCustomMap(paramMap);
        }
        context.setQuestionInfos(supQuestionInfos);
        actions.add(new FillChgFieldsMapAction());
        actions.add(new FillQualifyToBdSupplierMapAction());
        actions.add(new FillQuestionConfigAction());
        actions.add(new FillQuestionToQualifyMapAction());
        actions.add(new StrategyCUMappingAction());
        actions.add(new GetQualifiedInfoMapAction());
        actions.add(new GetSrmSupplierMapAction());
        actions.add(new QuestionToCommonSupplierAction());
        if (!isGroupControl) {
            actions.add(new IndividualizeSupplierAction());
        }
        // From here the list may differ from the one built above, since the extension receives the
        // same mutable list.
        replaceAction(actions, "handlerModify");
        // Every step mutates the same context and result; an exception from one step propagates
        // and the later steps do not run.
        for (SyncIndividualizeAction action : actions) {
            action.doAction(context, individualizeResult);
        }
        return individualizeResult;
    }

    public static SyncIndividualizeResult handlerModify(List<DynamicObject> supQuestionInfos) {
       return handlerModify(supQuestionInfos, null);
    }

    private static void replaceAction(List<SyncIndividualizeAction> actions, String method) {
        // The lambda is an empty ISupplierQualifiedService implementation used as the proxy's
        // default; the method name lets an extension tell the two pipelines apart.
        PluginProxy<ISupplierQualifiedService> pluginProxy = PluginProxy.create((ISupplierQualifiedService)(list, name) -> {
        }, ISupplierQualifiedService.class, "SCM_SRM_SUPPLIER_QUALIFIEDSERVICE_EXT", null);
        pluginProxy.callReplaceIfPresent(p -> {
            p.replaceAction(actions, method);
            return null;
        });
    }

    public static SyncIndividualizeResult generateQualifiedAndModify(Map<Long, Set<Long>> cmap, Map<String, Object> paramMap, boolean isCover) {
        SyncIndividualizeSupplierContext context = new SyncIndividualizeSupplierContext();
        SyncIndividualizeResult syncIndividualizeResult = new SyncIndividualizeResult();
        // Under group control nothing runs and a fresh, untouched result is returned.
        if (isGroupControl(context)) {
            return syncIndividualizeResult;
        }
        context.setSrmSupplierToOrgMap(cmap);
        if (paramMap != null){
            context.getCustomMap().putAll(paramMap);
        }
        // The capacity is only an initial size; six steps are added.
        List<SyncIndividualizeAction> actions = new ArrayList<>(4);

        actions.add(new StrategyCUMappingAction());
        actions.add(new FillQualifyToBdSupplierMapAction());
        actions.add(new GetSrmSupplierMapAction());
        actions.add(new GetQualifiedInfoMapAction());
        GenerateQualifiedHouseAction generateQualifiedHouseAction = new GenerateQualifiedHouseAction();
        // The cover flag reaches only the generate step; the other steps are not configured by it.
        generateQualifiedHouseAction.setCoverFromSrmSupplier(isCover);
        actions.add(generateQualifiedHouseAction);
        actions.add(new IndividualizeSupplierAction());
        replaceAction(actions, "generateQualifiedAndModify");
        for (SyncIndividualizeAction action : actions) {
            action.doAction(context, syncIndividualizeResult);
        }
        return syncIndividualizeResult;
    }

    private static boolean isGroupControl(SyncIndividualizeSupplierContext context) {
        // The value "A" of supmanagerparam means group control. Otherwise the individuation
        // boolean is read and stored on the context, so the context is changed only on the false
        // path.
        String supManagerParam = ParamUtil.getSysCtrlParam("XV1IC150UR4", "supmanagerparam");
        if ("A".equals(supManagerParam)) {
            return true;
        }
        Boolean individuation = ParamUtil.getBooleanParam("XV1IC150UR4", "individuation");
        context.setGenerateIndividual(individuation);
        return false;
    }

    /**
     * Same as the three-argument form with no custom parameters.
     */
    public static SyncIndividualizeResult generateQualifiedAndModify(Map<Long, Set<Long>> cmap, boolean isCover) {
        return generateQualifiedAndModify(cmap, null, isCover);
    }
}
