package com.dralatec.traceback;

/**
 * A safe runnable for work that an ad SDK callback hands to a connector.
 */
public abstract class CallbackSafeRunnable extends SafeRunnable {
}
