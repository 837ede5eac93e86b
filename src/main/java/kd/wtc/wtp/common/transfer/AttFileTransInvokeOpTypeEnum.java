/*
 * The two kinds of step of an attendance-file transfer, each with the wtp_attfilebase operation
 * that runs it: SAVE stores a new file's first version under its id, which becomes the file's
 * boid; UPDATE stores a further version of an existing file under its own id and the file's boid,
 * the caller's option telling the operation so (stillId, trans_modify).
 */
package kd.wtc.wtp.common.transfer;

public enum AttFileTransInvokeOpTypeEnum {

    SAVE("save"),
    UPDATE("save");

    private final String opKey;

    AttFileTransInvokeOpTypeEnum(String opKey) {
        this.opKey = opKey;
    }

    public String getOpKey() {
        return opKey;
    }
}
