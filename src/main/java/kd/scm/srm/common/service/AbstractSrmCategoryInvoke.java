/*
 * Shared helpers for syncing supplier category records (srm_supcategory). dealResult reads a sync
 * response and sorts the request IDs into succeeded and failed. It writes the synchrosourcelist
 * flag on those records, and on success also writes the returned sourcelistentryid. It then builds
 * a summary map holding total, success and failure reasons. The two update methods do the loading
 * and saving, the bulidResult overloads build the summary, and upReqSupId rewrites each request's
 * supplier field in place.
 */
package kd.scm.srm.common.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 供应商品类同步公用类
 */
public class AbstractSrmCategoryInvoke {

    private static final Log log = LogFactory.getLog(AbstractSrmCategoryInvoke.class);

    /**
     * Field and map-key names; ID and SUPPLIER are the ones read by the methods below.
     */
    public static final String ORG = "org";
    public static final String SUPPLIER = "supplier";
    public static final String MODIFIER = "modifier";
    public static final String MODIFYTIME = "modifytime";
    public static final String ENTRYENTITY = "entryentity";
    public static final String TYPE = "type";
    public static final String MATERIAL = "material";
    public static final String MATERIALSORT = "materialsort";
    public static final String ID = "id";
    public static final String ENTRYID = "entryid";


    /**
     *  批量修改 供应商品类库同步标记
     * @param successIds 供应商品类库ID
     * @param isSynchrosourcelist 同步标记
     */
    protected void updateSynchrosourcelist(List<Long> successIds,Boolean isSynchrosourcelist){
        // Only rows found by ID are changed, and if none are found nothing is saved.
        QFilter[] qFilters = new QFilter[]{ new QFilter(ID,"in",successIds)};
        DynamicObject[] dbDy = BusinessDataServiceHelper.load("srm_supcategory","id,synchrosourcelist",qFilters);
        if (Objects.nonNull(dbDy) && dbDy.length > 0){
            for (DynamicObject dynamicObject : dbDy){
                dynamicObject.set("synchrosourcelist",isSynchrosourcelist);
            }
            SaveServiceHelper.update(dbDy);
        }
    }

    /**
     *  批量标记同步成功并回写新品类库entryID
     * @param categoryMap 供应商品类库ID -> 同步至新品类库entryID
     */
    protected void updateSynchrosourcelistByMap(Map<Long, String> categoryMap){
        QFilter[] qFilters = new QFilter[]{ new QFilter(ID,"in",categoryMap.keySet())};
        DynamicObject[] dbDy = BusinessDataServiceHelper.load("srm_supcategory","id,synchrosourcelist,sourcelistentryid",qFilters);
        if (Objects.nonNull(dbDy) && dbDy.length > 0){
            for (DynamicObject dynamicObject : dbDy){
                dynamicObject.set("synchrosourcelist",Boolean.TRUE);
                // Each loaded row was selected by a key of categoryMap, so this reads the entry ID
                // stored under that row's own ID.
                dynamicObject.set("sourcelistentryid",categoryMap.get(dynamicObject.getLong(ID)));
            }
            SaveServiceHelper.update(dbDy);
        }
    }



    /**
     *  构建返回结构
     * @param req 请求数据
     * @param successNum 同步成功的数据
     * @param failResult 同步失败数据
     * @return 返回结构
     */
    protected Map<String,Object> bulidResult(List<Map<String, Object>> req,int successNum,List<Map<String, Object>> failResult){
        Map<String,Object> result = this.bulidResult(req,successNum);
        if (!CollectionUtils.isEmpty(failResult)){
            // Each failure reason is followed by a newline: reasons "a" and "b" give the message
            // "a\nb\n".
            StringBuilder resultMessage = new StringBuilder(16);
            for (Map<String, Object> fail : failResult){
                resultMessage.append((String) fail.get("reason")).append("\n");
            }
            if(resultMessage.length() > 0){
                result.put("message",resultMessage.toString());
            }
        }
        return result;
    }

    /**
     *  构建返回结构
     * @param req 请求数据
     * @param successNum 同步成功的数据
     * @return 返回结构
     */
    protected Map<String,Object> bulidResult(List<Map<String, Object>> req,int successNum){
        Map<String,Object> result = new HashMap<>();
        // An empty or null request list gives an empty map with no total or success keys.
        if (!CollectionUtils.isEmpty(req)){
            result.put("total",req.size());
            result.put("success",successNum);
        }
        return result;
    }

    /**
     * 处理返回结果
     * @param result 品类同步返回参数，类型为：
     * success 成功标识         remark: 是否成功同步
     * message 错误描述         remark: 错误描述
     * data                    remark: 同步至全新品类库数组
     * * -- --suceecss               remark: 是否同步成功
     * * -- --reason                remark: 错误描述
     * * -- --id                    remark: 供应商品类ID
     * * -- --sourcelistentryid      remark: 同步至新品类库entryID
     * @param req 品类同步入参
     * @return 返回错误数据及错误原因，类型为：
     * success 成功数量        remark: 成功同步数量
     * total 总数量           remark: 同步总数量
     * message 错误描述         remark: 错误描述
     */
    protected Map<String,Object> dealResult(Map<String,Object> result,List<Map<String, Object>> req){
        // With an empty response or an empty request list, no record is updated and null is
        // returned.
        if (CollectionUtils.isEmpty(result) || CollectionUtils.isEmpty(req)){
            return null;
        }

        log.info("AbstractSrmCategoryInvoke dealResult result:" + result.toString());
        //请求所有品类库ID
        List<Long> reqIds = new ArrayList<>(1024);
        for (Map<String, Object> reqMap:req){
            Long reqId = (Long)reqMap.get(ID);
            reqIds.add(reqId);
        }
        Boolean success = (Boolean)result.get("success");
        //同步成功数据
        List<Long> successIds = new ArrayList<>(16);
        //同步失败数据
        List<Map<String, Object>> failMessage = new ArrayList<>(16);
        // When the whole call fails, every requested record is flagged as not synced. The summary
        // then reports success 0 and passes on the response's own message.
        if(!success){
            log.info("AbstractSrmCategoryInvoke dealResult failMessage is null");
            //业务执行失败处理
            this.updateSynchrosourcelist(reqIds,Boolean.FALSE);
            Map<String,Object> resultMap = this.bulidResult(req,0 );
            resultMap.put("message",result.get("message"));
            return resultMap;
        }
        // Success with no data counts every request as synced, but no sourcelistentryid is written
        // back.
        if(null == result.get("data")){
            //处理业务成功且没有返回ID情况
            this.updateSynchrosourcelist(reqIds,Boolean.TRUE);
            successIds = reqIds;
        }else{
            //品类同步成功后返回供应商品类及供应商品类EntryID
            Map<Long,String> category_ListMap = new HashMap<>(16);
            //逐条判断具体业务数据是否成功
            failMessage = (List<Map<String, Object>>)result.get("data");
            //当统一返回但错误数组为空时处理
            if(CollectionUtils.isEmpty(failMessage)){
                // Data that is present but empty flags every request as not synced. The summary
                // reports success 0 and carries no message.
                log.info("AbstractSrmCategoryInvoke dealResult failMessage1 is null");
                this.updateSynchrosourcelist(reqIds,Boolean.FALSE);
                return this.bulidResult(req,0 );
            }
            //失败的供应商品类库ID
            List<Long> failIds = new ArrayList<>(24);
            // The "suceecss" value is read as text, so a missing or non-"true" value puts the ID
            // in the failed list. Only items that pass store their entry ID, which String.valueOf
            // turns into text.
            for (Map<String, Object> rspMap : failMessage){
                Long id = (Long)rspMap.get(ID);
                if(!Boolean.parseBoolean(String.valueOf(rspMap.get("suceecss")))){
                    //当前ID为失败数据
                    failIds.add(id);
                    continue;
                }
                //非失败数据即为成功数据 供应商品类库ID 供应商品类库EntryID
                category_ListMap.put(id,String.valueOf(rspMap.get("sourcelistentryid")));
            }
            //成功数据处理供应商品类新品类库中
            successIds = reqIds.stream().filter(x->!failIds.contains(x)).collect(Collectors.toList());
            // Succeeded IDs are the request IDs not marked failed, so a request that is absent
            // from data also counts. Example: requests [1,2,3] and data [{id 1, passed, entry
            // "e1"}, {id 2, failed}] give success [1,3] and failed [2]. The entry map is {1:"e1"},
            // so row 1 is flagged and given "e1", row 2 is flagged false, row 3 is left unchanged,
            // and success is 2.
            log.info("SrmCateGoryInvokeUtil dealResult success Ids :"+successIds.toString());
            //反馈成功失败情况
            if(!CollectionUtils.isEmpty(failIds)){
                // Failed records are reset to not synced.
                this.updateSynchrosourcelist(failIds,Boolean.FALSE);
            }

            // This check looks at successIds, but the update itself touches only records whose ID
            // came back in data as passed.
            if(!CollectionUtils.isEmpty(successIds)){
                //更新同步成功数据状态
                this.updateSynchrosourcelistByMap(category_ListMap);
            }
        }

        // Only the failed items of data add a line to the message.
        return this.bulidResult(req,successIds.size(),failMessage.stream().filter(x->!Boolean.parseBoolean(String.valueOf(x.get("suceecss")))).collect(Collectors.toList()) );
    }

    /**
     *  供应商字段反填为供货商ID
     * @param req 请求参数
     */
    protected void upReqSupId(List<Map<String, Object>> req){

        // The supplier field of each request is taken as an srm_supplier ID, and the query fetches
        // the linked supplier.id for each one.
        List<Object> supplierId = req.stream().map(x->x.get(AbstractSrmCategoryInvoke.SUPPLIER)).collect(Collectors.toList());
        DynamicObjectCollection suppliers = QueryServiceHelper.query("srm_supplier","id,supplier.id",new QFilter[]{new QFilter("id", "in",supplierId )});
        Map<Long,Long> idMapSup = suppliers.stream().collect(Collectors.toMap(x-> x.getLong("id"),x-> x.getLong("supplier.id")));
        // If no srm_supplier row matches, the requests are left as they were.
        if(!CollectionUtils.isEmpty(idMapSup)){
            //更新供货商ID
            for (Map<String, Object> reqMap :req){
                // The lookup uses the request value as it is. A value that is not a Long equal to
                // a returned ID finds no entry, so the field is set to null.
                reqMap.put(AbstractSrmCategoryInvoke.SUPPLIER,idMapSup.get(reqMap.get(AbstractSrmCategoryInvoke.SUPPLIER)));
            }
        }
    }
}
