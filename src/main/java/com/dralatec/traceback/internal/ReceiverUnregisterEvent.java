package com.dralatec.traceback.internal;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/**
 * Broadcast receiver event used to unregister the config-fetch handler
 * and trigger another {@code AdConfig.fetchConfig()}.
 */
final class ReceiverUnregisterEvent extends LocalEvent {

  private ConfigFetchCallback parent;

  ReceiverUnregisterEvent(ConfigFetchCallback parentRef) {
    parent = parentRef;
  }

  @Override
  public final void onEvent(JSONObject eventJson, Object... extras) {
    LocalBroadcaster.getInstance(parent.config.appContext)
        .unregisterReceiver(getBroadcastReceiver());

    parent.config.fetchConfig();
  }
}
