// Stand-in for the host platform's show parameter of a base-data form: a bill show parameter.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
