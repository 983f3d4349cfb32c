// Stand-in for the old in-app billing AIDL interface IInAppBillingService: only used as a field
// type, so it is empty.
package com.android.vending.billing;

public interface IInAppBillingService {
}
