// Stand-in for Google Play services' CapabilityInfo: a capability and the nodes that offer it. The
// link's peer never changes, so no listener is given one (see CapabilityApi).
package com.google.android.gms.wearable;

public interface CapabilityInfo {
}
