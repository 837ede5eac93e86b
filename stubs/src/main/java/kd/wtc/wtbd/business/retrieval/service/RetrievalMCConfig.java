// Stand-in for the attendance base-data module's retrieval configuration: the default language of
// retrieval labels.
package kd.wtc.wtbd.business.retrieval.service;

import kd.bos.lang.Lang;

public class RetrievalMCConfig {

    private final String retrievalLang;

    private RetrievalMCConfig(String retrievalLang) {
        this.retrievalLang = retrievalLang;
    }

    public static RetrievalMCConfig defaultConfig() {
        return new RetrievalMCConfig(Lang.zh_CN.name());
    }

    public String getRetrievalLang() {
        return retrievalLang;
    }
}
