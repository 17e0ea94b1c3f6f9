// Stand-in for the purchase base-data module's business-rules service (scm/pbd/IBusinessRulesService): answers with
// the registered facts of the company whose name the record holds, looked up in pbd_businessinfo records.
package kd.scm.pbd.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BusinessRulesService {

    private static final String[] FACTS = {"societycreditcode", "artificialperson", "regaddress", "regdate"};

    private static DynamicObject company(DynamicObject dataEntity) {
        String name = dataEntity.getString("name");
        return name == null ? null : BusinessDataServiceHelper.loadSingle("pbd_businessinfo", new QFilter("name", "=", name).toArray());
    }

    private static Map<String, Object> answer(Object data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("success", data != null);
        answer.put("data", data);
        if (data == null) {
            answer.put("message", "No business information for this name.");
        }
        return answer;
    }

    private static Map<String, Object> facts(DynamicObject company) {
        if (company == null) {
            return null;
        }
        Map<String, Object> facts = new HashMap<>();
        for (String fact : FACTS) {
            facts.put(fact, company.get(fact));
        }
        return facts;
    }

    public Object load(Long orgId, String billId, String operateKey, DynamicObject dataEntity) {
        return answer(facts(company(dataEntity)));
    }

    public Object loadBusinessInfos(Long orgId, List<String> entityKeys, String operateKey, DynamicObject dataEntity) {
        return answer(facts(company(dataEntity)));
    }

    /**
     * A record of the form's type: the form's own header values, with the company's fields and entry rows of the same
     * name laid over them, so a field the company lacks keeps the form's value.
     */
    public Object input(Long orgId, String billId, String operateKey, DynamicObject dataEntity) {
        DynamicObject company = company(dataEntity);
        if (company == null) {
            return answer(null);
        }
        DynamicObject data = BusinessDataServiceHelper.newDynamicObject(billId);
        for (IDataEntityProperty property : data.getDynamicObjectType().getProperties()) {
            if (!((DynamicProperty) property).isCollection()) {
                data.set(property, dataEntity.get(property.getName()));
            }
        }
        copy(company, data);
        return answer(data);
    }

    private static void copy(DynamicObject from, DynamicObject to) {
        for (IDataEntityProperty property : to.getDynamicObjectType().getProperties()) {
            DynamicProperty source = from.getDynamicObjectType().getProperty(property.getName());
            if (source == null || "id".equals(property.getName())) {
                continue;
            }
            if (((DynamicProperty) property).isCollection()) {
                DynamicObjectCollection rows = to.getDynamicObjectCollection(property);
                for (DynamicObject row : from.getDynamicObjectCollection(source)) {
                    copy(row, rows.addNew());
                }
            } else {
                to.set(property, from.get(source));
            }
        }
    }
}
