package com.alsarix.statisticslib;

import java.util.Map;

/**
 * Handed in by the library's caller through EventLogUtil.setListener; receives the events logged
 * with the P_WordServer flag.
 */
public interface EventLogListener {
    void onEvent(String event, Map<String, String> params);
}
