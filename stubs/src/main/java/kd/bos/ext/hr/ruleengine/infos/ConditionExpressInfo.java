// Stand-in for the HR rule engine's item of a condition expression; the project only counts them.
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionExpressInfo {
}
