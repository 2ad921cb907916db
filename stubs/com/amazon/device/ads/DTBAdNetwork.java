// Stand-in for Amazon APS's mediation network names (the older form).
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX
}
