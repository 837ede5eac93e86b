/*
 * An attendance record transfer configuration: number, name, release status, and its main-field
 * rows and attendance-item rows.
 */
package kd.wtc.wtp.common.attrecordtrans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a configuration's header fields and its two row lists; both lists exist from construction,
 * so they are never null and start empty.
 */
public class TransConfVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;
    private String name;
    private String releaseStatus;
    private final List<MainEntryVO> mainEntryList = new ArrayList<>();
    private final List<ItemEntryVO> itemEntryList = new ArrayList<>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReleaseStatus(String releaseStatus) {
        this.releaseStatus = releaseStatus;
    }

    /**
     * Returns the configuration's own list rather than a copy, so rows a caller adds here become
     * part of this configuration and travel with it when serialized.
     */
    public List<MainEntryVO> getMainEntryList() {
        return mainEntryList;
    }

    public List<ItemEntryVO> getItemEntryList() {
        return itemEntryList;
    }
}
