// Stand-in for the platform's ECServiceHelper: runs a compensated service call at once, through the dispatch registry.
package kd.bos.kdtx.sdk.ext.consumer;

import kd.bos.kdtx.common.CommonParam;
import kd.bos.servicehelper.DispatchServiceHelper;

public class ECServiceHelper {

    public static Object execute(String businessKey, String method, String cloud, String app, String service, CommonParam param) {
        return DispatchServiceHelper.invokeBizService(cloud, app, service, method, param);
    }
}
