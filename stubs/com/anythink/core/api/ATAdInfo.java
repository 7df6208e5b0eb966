// Stand-in for the TopOn (AnyThink) SDK's ATAdInfo, the ad description each play callback carries.
// TopOnApi reads nothing from it.
package com.anythink.core.api;

public class ATAdInfo {
}
