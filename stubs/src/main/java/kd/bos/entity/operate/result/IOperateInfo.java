// Stand-in for the host platform's message of an operation (an error or a failed validation).
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();

    /**
     * The id of the row the message is on; null when it is on the whole operation.
     */
    Object getPkValue();
}
