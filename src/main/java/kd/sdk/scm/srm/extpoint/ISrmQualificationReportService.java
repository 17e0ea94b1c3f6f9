/*
 * Lets an extension add query filters to the list it is handed and return extra field strings for
 * three entries.
 */
package kd.sdk.scm.srm.extpoint;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 资质报表扩展点：追加过滤条件和分录扩展字段
 */
public interface ISrmQualificationReportService {

    void addExtQFilter(List<QFilter> list);

    String appendEntryAptitudeExtField();

    String appendAttachEntryExtField();

    String appendMaterialClassattEntryExtField();
}
