// Stand-in for Amazon APS's mediation network names.
package com.amazon.aps.ads.model;

public enum ApsAdNetwork {
    MAX
}
