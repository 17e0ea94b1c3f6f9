package kd.scm.srm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class SharedHelpersTest {

    @BeforeEach
    void reset() {
        Seed.reset();
    }

    @Test
    void relatedBillIsTheAuditedOneOfTheAptitude() {
        DynamicObject aptitude = Seed.save("srm_aptitudeexam", "number", "ZZ-1");
        Seed.save("srm_sceneexam", "aptitudeno", aptitude, "auditstatus", "A", "sceneresult", "1");
        DynamicObject audited = Seed.save("srm_sceneexam", "aptitudeno", aptitude.getPkValue(), "auditstatus", "C", "sceneresult", "4");

        assertEquals(audited.getPkValue(), SrmBillListUtil.getRelatedBill("srm_sceneexam", String.valueOf(aptitude.getPkValue()), "id,auditstatus").get("id"));
        assertNull(SrmBillListUtil.getRelatedSceneBill("srm_sceneexam", String.valueOf(aptitude.getPkValue()), "id"));
        assertEquals(2, SrmBillListUtil.getAllStatusRelatedBill("srm_sceneexam", String.valueOf(aptitude.getPkValue()), "id").size());
        assertNull(SrmBillListUtil.getAllRelatedBill("srm_sceneexam", "not-a-number", "id"));
    }
}
