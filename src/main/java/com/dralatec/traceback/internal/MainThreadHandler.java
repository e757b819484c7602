/*
 * Runs LocalBroadcaster's queued deliveries on the looper it is given, draining the owner's
 * pending list whenever message 1 arrives.
 */
package com.dralatec.traceback.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MainThreadHandler extends Handler {

    private LocalBroadcaster owner;

    MainThreadHandler(LocalBroadcaster broadcaster, Looper looper) {
        super(looper);
        this.owner = broadcaster;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Message 1 is the delivery signal posted by sendBroadcast. Other codes go to the base
        // Handler.
        switch (msg.what) {
            case 1:
                // Deliver pending broadcasts until the queue is empty
                while (true) {
                    final LocalBroadcaster.PendingBroadcast[] broadcasts;
                    // Snapshot and clear the queue under the shared lock, then call receivers
                    // outside it, so onReceive can register, unregister or send without holding
                    // the lock. Broadcasts sent from onReceive are picked up by the next pass of
                    // the loop.
                    synchronized (owner.receivers) {
                        final int N = owner.pendingBroadcasts.size();
                        if (N <= 0) {
                            return;
                        }
                        broadcasts = new LocalBroadcaster.PendingBroadcast[N];
                        owner.pendingBroadcasts.toArray(broadcasts);
                        owner.pendingBroadcasts.clear();
                    }
                    for (int i = 0; i < broadcasts.length; i++) {
                        final LocalBroadcaster.PendingBroadcast broadcast = broadcasts[i];
                        final int N = broadcast.matchedEntries.size();
                        for (int j = 0; j < N; j++) {
                            final LocalBroadcaster.ReceiverEntry entry = broadcast.matchedEntries.get(j);
                            // Delivers to every entry matched at send time, even one whose
                            // receiver has since unregistered.
                            entry.receiver.onReceive(owner.context, broadcast.intent);
                        }
                    }
                }
            // Reached only for codes other than 1, since case 1 leaves only through return.
            default:
                super.handleMessage(msg);
        }
    }
}
