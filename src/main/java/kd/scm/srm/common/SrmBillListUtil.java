/*
 * Looks up bills of a given entity that refer to a qualification id through aptitudeno, with the
 * id string parsed by CommonUtil.parseLong. Three variants filter on audit status C, and the scene
 * variant also needs sceneresult 1. getAllStatusRelatedBill filters on aptitudeno alone.
 * Single-row variants return the first row, collection variants return the whole result, and all
 * of them return null when nothing matches.
 */
package kd.scm.srm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
*查询关联单据
*
* 查询条件:单据状态为已审核
* 返回值：单据对象
*
* 参数： 1.所要查询的单据key 2.关联的资质id 3.查询字段字符串
*/
@SdkDeprecated
public class SrmBillListUtil {
	
	public static DynamicObject getRelatedBill (String entityKey,String aptitudeId,String selectFields){
		QFilter aptitudenoFilter = new QFilter("aptitudeno", "=", CommonUtil.parseLong(aptitudeId));
		QFilter auditStatus = new QFilter("auditstatus", "=", "C");
		DynamicObjectCollection doc = QueryServiceHelper.query(entityKey,selectFields,new QFilter[] {aptitudenoFilter,auditStatus},null);
		if(doc != null && doc.size()>0){
			// No ordering is passed, so when several bills match, the row returned is whichever
			// one the query yields first.
			return doc.get(0);
		}
		return null;
	}
	
	public static DynamicObject getRelatedSceneBill (String entityKey,String aptitudeId,String selectFields){
		QFilter aptitudenoFilter = new QFilter("aptitudeno", "=", CommonUtil.parseLong(aptitudeId));
		QFilter auditStatus = new QFilter("auditstatus", "=", "C");
		QFilter sceneresult = new QFilter("sceneresult", "=", "1");
		DynamicObjectCollection doc = QueryServiceHelper.query(entityKey,selectFields,new QFilter[] {aptitudenoFilter,auditStatus,sceneresult},null);
		if(doc != null && doc.size()>0){
			return doc.get(0);
		}
		return null;
	}
	
	public static DynamicObjectCollection getAllRelatedBill (String entityKey,String aptitudeId,String selectFields){
		QFilter aptitudenoFilter = new QFilter("aptitudeno", "=", CommonUtil.parseLong(aptitudeId));
		QFilter auditStatus = new QFilter("auditstatus", "=", "C");
		DynamicObjectCollection doc = QueryServiceHelper.query(entityKey,selectFields,new QFilter[] {aptitudenoFilter,auditStatus},null);
		if(doc != null && doc.size()>0){
			// An empty result becomes null, so callers check for null rather than for size.
			return doc;
		}
		return null;
	}
	
	public static DynamicObjectCollection getAllStatusRelatedBill (String entityKey,String aptitudeId,String selectFields){
		QFilter aptitudenoFilter = new QFilter("aptitudeno", "=", CommonUtil.parseLong(aptitudeId));
		DynamicObjectCollection doc = QueryServiceHelper.query(entityKey,selectFields,new QFilter[] {aptitudenoFilter},null);
		if(doc != null && doc.size()>0){
			return doc;
		}
		return null;
	}
}
