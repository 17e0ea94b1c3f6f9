/*
 * Implements the qualification report extension point without adding anything: the filter list is
 * left unchanged, and each append hook returns an empty string.
 */
package kd.scm.srm.common.sdk;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.sdk.scm.srm.extpoint.ISrmQualificationReportService;

public class SrmQualificationReportService implements ISrmQualificationReportService {

    @Override
    public void addExtQFilter(List<QFilter> list) {
    }

    @Override
    public String appendEntryAptitudeExtField() {
        return "";
    }

    @Override
    public String appendAttachEntryExtField() {
        return "";
    }

    @Override
    public String appendMaterialClassattEntryExtField() {
        return "";
    }

}
