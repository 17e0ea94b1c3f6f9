// Stand-in for the platform's ConvertServiceHelper: converts each selected source record into a new target record
// by the rule convert/<source>-<target>.rule on the class path: every header field the two entities share by name
// (but the key and the status), then the rule's "target = source" lines. The targets go through the save operation.
package kd.bos.servicehelper.botp;

import java.util.Map;
import java.util.Properties;

import kd.bos.config.Settings;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DataStore;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class ConvertServiceHelper {

    public static ConvertOperationResult pushAndSave(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        String source = args.getSourceEntityNumber();
        String target = args.getTargetEntityNumber();
        String path = "convert/" + source + "-" + target + ".rule";
        boolean ruled = ConvertServiceHelper.class.getClassLoader().getResource(path) != null;
        Properties rule = Settings.read(path);
        for (ListSelectedRow row : args.getSelectedRows()) {
            Object sourceId = row.getPrimaryKeyValue();
            DynamicObject sourceBill = DataStore.find(source, sourceId);
            if (!ruled || sourceBill == null) {
                result.getBillReports().add(new SourceBillReport(sourceId,
                        !ruled ? "No conversion rule from " + source + " to " + target + "." : "Source record " + sourceId + " does not exist."));
                continue;
            }
            DynamicObject targetBill = BusinessDataServiceHelper.newDynamicObject(target);
            for (IDataEntityProperty property : targetBill.getDynamicObjectType().getProperties()) {
                String name = property.getName();
                DynamicProperty from = sourceBill.getDynamicObjectType().getProperty(name);
                if (from != null && !from.isCollection() && !((DynamicProperty) property).isCollection()
                        && !"id".equals(name) && !"status".equals(name) && !"billstatus".equals(name) && !"masterid".equals(name)) {
                    targetBill.set(property, sourceBill.get(from));
                }
            }
            for (Map.Entry<Object, Object> line : rule.entrySet()) {
                targetBill.set(String.valueOf(line.getKey()).trim(), sourceBill.get(String.valueOf(line.getValue()).trim()));
            }
            // No link from the saved target back to its source bill is recorded in this stub. The
            // platform's conversion service records that link, so the two bills can be traced from
            // either side.
            OperationResult saved = OperationServiceHelper.executeOperate("save", target, new DynamicObject[] {targetBill}, null);
            result.getBillReports().add(new SourceBillReport(sourceId, saved.isSuccess() ? "" : saved.getMessage()));
            if (saved.isSuccess()) {
                result.getTargetBillIds().add(targetBill.getPkValue());
            }
        }
        return result;
    }
}
