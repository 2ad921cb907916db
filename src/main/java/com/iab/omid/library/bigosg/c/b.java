/*
 * Tracks a foreground or background flag from screen-off, screen-on and user-present broadcasts.
 * Each change is pushed to every entry of a.a().a through e.a().a with "setState", and also to an
 * optional Listener. The public context field must be set before register(), which registers the
 * receiver and then sends the current state once. The flag starts as false, so the app counts as
 * foreground until a screen-off arrives.
 */
package com.iab.omid.library.bigosg.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.app.KeyguardManager;

import com.iab.omid.library.bigosg.b.l;

import java.util.Collection;
import java.util.Collections;

/**
 * This class centralizes control for app foreground/background state
 */
public final class b {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static b instance = new b();
    public Listener listener;
    public BroadcastReceiver receiver;
    public Context context;
    public boolean background;
    /**
     * Set only after registerReceiver returns; inside onReceive it gates both notifyStateChange
     * and the listener call.
     */
    public boolean registered;

    /**
     * Private constructor.
     */
    private b() {
    }

    /**
     * Get singleton instance.
     *
     * @return instance reference
     */
    public static b getInstance() {
        return instance;
    }

    /**
     * Inform each registered ad session about app state change.
     */
    final void notifyStateChange() {
        // The flag is read once, so every entry in the loop receives the same event name.
        final boolean foreground = !background;
        // A read-only view, so the loop cannot add or remove entries.
        final Collection<l> views = Collections.unmodifiableCollection(a.a().a);

        for (final l view : views) {
            final com.iab.omid.library.bigosg.g.a internalAdEvents = view.c;

            // Entries whose field a holds null are skipped and receive no event.
            if (internalAdEvents.a.get() != null) {
                String eventName = (foreground ? "foregrounded" : "backgrounded");
                e.a().a(
                        internalAdEvents.c(),
                        "setState",
                        eventName
                );
            }
        }
    }

    /**
     * Observe {@link Intent} broadcasts and interpret app state changes.
     */
    public final void register() {
        receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {

                if (intent == null) {
                    return;
                }

                // Screen-off always means background; the inequality check makes repeated
                // screen-off broadcasts send nothing.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    if (background != true) {
                        background = true;
                        if (registered) {
                            notifyStateChange();
                            if (listener != null) {
                                listener.onStateChanged(isForeground());
                            }
                        }
                    }
                    return;
                }


                if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    if (background != false) {
                        background = false;
                        if (registered) {
                            notifyStateChange();
                            if (listener != null) {
                                listener.onStateChanged(isForeground());
                            }
                        }
                    }
                    return;
                }

                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    // A missing KeyguardManager is handled like a locked screen, so the state
                    // stays unchanged and only ACTION_USER_PRESENT can switch back to foreground.
                    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    // Only treat the screen as foregrounded when it is not locked
                    if (keyguardManager == null || keyguardManager.inKeyguardRestrictedInputMode()) {
                        return;
                    }
                    // Example: screen-off sets background true and sends "backgrounded"; an
                    // unlocked screen-on then sets it false and sends "foregrounded"; a following
                    // user-present finds it already false and sends nothing.
                    if (background != false) {
                        background = false;
                        if (registered) {
                            notifyStateChange();
                            if (listener != null) {
                                listener.onStateChanged(isForeground());
                            }
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // context must already be assigned by the caller, since this class has no other way to
        // obtain it.
        context.registerReceiver(receiver, filter);

        registered = true;
        // Sends the current state once right after registering, so entries match the flag even if
        // no broadcast arrives.
        notifyStateChange();
    }

    /**
     * Is app visible?
     *
     * @return foreground state
     */
    public final boolean isForeground() {
        // Derived from background on each call rather than stored separately.
        return !background;
    }

    /**
     * Interface to listen app state change
     */
    public interface Listener {
        void onStateChanged(boolean isForeground);
    }
}
