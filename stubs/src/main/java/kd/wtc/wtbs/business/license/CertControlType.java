// Stand-in for the attendance base module's kinds of licence request: check, apply or release seats.
package kd.wtc.wtbs.business.license;

public enum CertControlType {
    VALIDATORANDAPPLYCHECK, VALIDATORANDAPPLIED, VALIDATORANDRELEASE
}
