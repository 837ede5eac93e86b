/*
 * Carries a formula's executable code together with the calc items, functions and result items it
 * depends on, and the items it exports, each as a set. The sets are kept as the references passed
 * in, and the getters hand back those same sets, so a change a caller makes to one is seen through
 * the formula.
 */
package kd.wtc.wtp.common.formula;

import java.util.Set;

/**
 * An attendance formula as the engine runs it: its execute code and what it depends on (calc items and
 * functions by unique code, result items by id) and the items it exports besides its result.
 */
public class AttFormula {

    private final Long id;
    private final String name;
    private final String executeCode;
    private final Set<String> dependedCalItemUnicodeSet;
    private final Set<String> dependedFuncUnicodeSet;
    private final Set<Long> dependedResultItemIdSet;
    private final Set<Long> exportItemIdSet;

    /**
     * Passing null for a set leaves its getter returning null; nothing here substitutes an empty
     * set.
     */
    public AttFormula(Long id, String name, String executeCode, Set<String> dependedCalItemUnicodeSet,
                      Set<String> dependedFuncUnicodeSet, Set<Long> dependedResultItemIdSet, Set<Long> exportItemIdSet) {
        this.id = id;
        this.name = name;
        this.executeCode = executeCode;
        this.dependedCalItemUnicodeSet = dependedCalItemUnicodeSet;
        this.dependedFuncUnicodeSet = dependedFuncUnicodeSet;
        this.dependedResultItemIdSet = dependedResultItemIdSet;
        this.exportItemIdSet = exportItemIdSet;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExecuteCode() {
        return executeCode;
    }

    public Set<String> getDependedCalItemUnicodeSet() {
        return dependedCalItemUnicodeSet;
    }

    public Set<String> getDependedFuncUnicodeSet() {
        return dependedFuncUnicodeSet;
    }

    public Set<Long> getDependedResultItemIdSet() {
        return dependedResultItemIdSet;
    }

    public Set<Long> getExportItemIdSet() {
        return exportItemIdSet;
    }

    @Override
    public String toString() {
        // Lists the id, the name and the three dependency sets; the execute code and the export
        // set are left out of the text.
        return "AttFormula{id=" + id + ", name=" + name + ", calItems=" + dependedCalItemUnicodeSet
                + ", functions=" + dependedFuncUnicodeSet + ", resultItems=" + dependedResultItemIdSet + '}';
    }
}
