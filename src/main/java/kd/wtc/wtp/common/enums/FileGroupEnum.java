/*
 * The groups of files, with the page of their files.
 */
package kd.wtc.wtp.common.enums;

public enum FileGroupEnum {

    ATT("wtp_attfilebase");

    private final String filePageId;

    FileGroupEnum(String filePageId) {
        this.filePageId = filePageId;
    }

    public String getFilePageId() {
        return filePageId;
    }
}
