// Stand-in for the shared SCM library's ExceptionUtil.
package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;

public class ExceptionUtil {

    /** The messages, one per line. */
    public static String getErrorInfoDetails(List<IOperateInfo> infos) {
        StringBuilder details = new StringBuilder();
        if (infos != null) {
            for (IOperateInfo info : infos) {
                details.append(info.getMessage()).append(System.lineSeparator());
            }
        }
        return details.toString();
    }

    public static String getStackTrace(Throwable error) {
        StringWriter text = new StringWriter();
        error.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
