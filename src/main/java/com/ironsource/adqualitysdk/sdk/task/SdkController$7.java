/*
 * When run, looks up a cache entry for the captured context, placement and config, then passes it
 * with the other captured values to the controller's asynchronous load.
 */
package com.ironsource.adqualitysdk.sdk.task;

import android.content.Context;

final class SdkController$7 extends Task {
    private SdkController controller;
private Context context;
private String placement;
private ResultCallback callback;
private ConfigData config;
private String name;
private String source;
private Task task;
    SdkController$7(SdkController controller, Context context, String placement, ConfigData config, String name, String source, ResultCallback callback, Task task) {
         this.controller = controller;
        this.context = context;
        this.placement = placement;
        this.config = config;
        this.name = name;
        this.source = source;
        this.callback = callback;
        this.task = task;
    }
    @Override
    public final void run() {
           // The lookup runs when the task executes, not at construction, so it sees the cache as
           // it is then.
           CacheEntry cacheEntry = controller.getCacheEntry(context, placement, config);
        // The cache entry from the line above, the literal true and the captured task are passed
        // along.
        controller.loadSpanCacheConfigAsync(context, name, source, callback, cacheEntry, true, config, task);
    }
}
