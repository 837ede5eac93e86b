// Stand-in for the extension SDK's quota display plug-in contract.
package kd.sdk.wtc.wtp.business.cumulate;

public interface QuotaDisplayExtPlugin {

    void onSetUseableScale(SetScaleQuotaEventArgs args);
}
