// Stand-in for the platform's IOperateInfo: one message an operation reports.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();
}
