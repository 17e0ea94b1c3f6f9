/*
 * Seeds demo data through two local helpers, then calls three library entry points in order and
 * prints the stored state after each one. save builds a record of an entity from alternating field
 * and value arguments and saves it at once. supplier chains two saves so that the library supplier
 * points at its freshly saved master record. print lists every record of an entity with the chosen
 * fields. Orgs, suppliers, approvals and the blacklist application are all written before the
 * approval event is delivered, so each later step finds them.
 */
package kd.scm.srm.example;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.srm.common.SrmBlackListUtil;
import kd.scm.srm.common.task.SrmSupApproveTempExpiry;
import kd.scm.srm.common.util.SrmApproveToQualifyEventService;

/**
 * Plays the platform's part for this library, and no more: sets the request context, seeds a few records, delivers an
 * approval event, runs the temporary-supplier expiry task, lists a blacklist application, and prints what each left.
 */
public class HostExample {

    /**
     * Arguments alternate field name and value, e.g. ("number", "SA-001", "org", 200L). Each name
     * must be a String and the count must be even, or the cast or the i + 1 index fails. The
     * record is saved before it is returned, so callers can pass it to later saves as a reference
     * value.
     */
    private static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }

    /**
     * Saves the bd_supplier master first, then an srm_supplier that references it and copies the
     * master's bizpartner_id value; the number prefixes give one name two numbers, e.g. S-Acme and
     * L-Acme.
     */
    private static DynamicObject supplier(String name, String creditCode, long status) {
        DynamicObject master = save("bd_supplier", "number", "S-" + name, "name", name, "createorg", 200L, "ctrlstrategy", "5",
                "status", "C", "enable", "1");
        return save("srm_supplier", "number", "L-" + name, "name", name, "societycreditcode", creditCode, "supplier", master,
                "bizpartner", master.get("bizpartner_id"), "supplier_status", status, "enable", "1");
    }

    /**
     * Prints the title, then one line per record of the entity loaded with no filter, as
     * field=value pairs in the order the fields are given.
     */
    private static void print(String title, String entity, String... fields) {
        System.out.println(title);
        for (DynamicObject record : BusinessDataServiceHelper.load(entity, "id", null)) {
            StringBuilder line = new StringBuilder("  ");
            for (String field : fields) {
                line.append(field).append('=').append(record.getString(field)).append("  ");
            }
            System.out.println(line.toString().trim());
        }
    }

    public static void main(String[] args) {
        // The org id 200 is the same id given to the Shanghai org, to both suppliers' createorg,
        // and to the approval and the blacklist application below.
        System.setProperty("user.id", "100");
        System.setProperty("org.id", "200");
        System.setProperty("account.id", "srm_demo");

        // Org 200 gets the group org 100000 as parent, and its structure row flags it as a control
        // unit at level 2 with long number GROUP!SH.
        save("bos_org", "id", 100000L, "number", "GROUP", "name", "Group");
        save("bos_org", "id", 200L, "number", "SH", "name", "Shanghai Co.", "parent", 100000L);
        save("bos_org_structure", "org", 200L, "view", 16L, "isctrlunit", true, "level", 2, "longnumber", "GROUP!SH");
        // The two suppliers differ in credit code and supplier_status id; Beta's code and name are
        // the ones the blacklist entry row carries below.
        DynamicObject acme = supplier("Acme", "91310000AAAA", 880835462149703681L);
        DynamicObject beta = supplier("Beta", "91310000BBBB", 880835462149703680L);
        // Only Acme gets an approval bill; its primary key is what the audit event delivers.
        DynamicObject approval = save("srm_supapprove", "number", "SA-001", "supplier", acme, "org", 200L, "billstatus", "C");
        // Beta's temporary approval expires at the moment of seeding, so its expiry date is
        // already past when the expiry task runs.
        save("srm_supapprovetemp", "number", "TMP-001", "supplier", beta, "tempstatus", "B", "billstatus", "C", "expirydate", new Date());
        // Built by hand rather than through save because the application needs a row in
        // entryentity_e before it is saved.
        DynamicObject apply = BusinessDataServiceHelper.newDynamicObject("srm_blackapply");
        apply.set("number", "BL-001");
        apply.set("name", "Quality fraud");
        apply.set("org", 200L);
        DynamicObject row = apply.getDynamicObjectCollection("entryentity_e").addNew();
        row.set("isblacklist_e", true);
        row.set("enumber", "91310000BBBB");
        row.set("ename", "Beta");
        SaveServiceHelper.save(new DynamicObject[] {apply});

        // The event names srm_supapprove and the audit operation and carries the approval's
        // primary key as a string in a one-element list.
        Object answer = new SrmApproveToQualifyEventService().handleEvent(new EntityEvent(1L, "[]", "srm_supapprove", "audit",
                Collections.singletonList(String.valueOf(approval.getPkValue()))));
        System.out.println("Approval event " + answer + " handled.");
        print("Qualified supplier archives:", "srm_supplier_qualifyhouse", "name", "createorg.name", "supplier_status.name", "enable");

        new SrmSupApproveTempExpiry().execute(RequestContext.get(), new HashMap<>());
        print("Temporary approvals:", "srm_supapprovetemp", "number", "tempstatus", "remaindate");
        print("Library suppliers:", "srm_supplier", "name", "supplier_status.name");

        System.out.println("Blacklisting: " + SrmBlackListUtil.addToBlackList("srm_blackapply", (Long) apply.getPkValue()));
        print("Blacklisted enterprises:", "srm_blackenterprise", "number", "name", "supplier.name", "sourcename", "status");
    }
}
