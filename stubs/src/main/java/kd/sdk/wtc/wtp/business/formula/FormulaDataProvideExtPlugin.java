// Stand-in for the extension SDK's contract of plug-ins that supply formula data; here only a type argument.
package kd.sdk.wtc.wtp.business.formula;

public interface FormulaDataProvideExtPlugin {
}
