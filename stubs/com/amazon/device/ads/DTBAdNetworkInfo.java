// Stand-in for Amazon APS's mediation network info, made from either form of the network name.
package com.amazon.device.ads;

import com.amazon.aps.ads.model.ApsAdNetwork;

public class DTBAdNetworkInfo {
    private final String network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network.name();
    }

    public DTBAdNetworkInfo(ApsAdNetwork network) {
        this.network = network.name();
    }

    @Override
    public String toString() {
        return network;
    }
}
