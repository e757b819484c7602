/*
 * Loads the built-in connectors on the main looper, where ConnectorManager.startConnectors posts
 * it. For each entry in ConnectorNames.names it builds a class name from DralatecTraceback's
 * package, two decoded fragments, the lowercased name and the name itself. It passes that class
 * name, with the config's blocked list, to ConnectorManager.loadConnector. After the loop it runs
 * the caller's callback. It then registers a config observer, so later config updates post a
 * ConnectorShutdownTask that drops newly blocked connectors.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecTraceback;

import java.util.List;

final class ConnectorLoadTask
        extends SafeRunnable {
    private static int TABLE_BASE = -350012015;
    private static int LENGTH_BIAS = 73;
    private static byte[] TABLE = {};
    private static int CHAR_BASE = 1524918409;

    final ConnectorManager manager;

    private Context context;

    private Runnable onAllConnectorsStarted;

    ConnectorLoadTask(ConnectorManager manager, Context context,
                      Runnable onAllConnectorsStarted) {
        super();
        this.manager = manager;
        this.context = context;
        this.onAllConnectorsStarted = onAllConnectorsStarted;
    }

    @Override
    public final void safeRun() {

        // The blocked list is read once and shared by every loadConnector call in this pass; later
        // changes reach connectors only through the observer below.
        List blockedHosts = manager
                .config.getBlockedConnectors();

        // Connectors are tried in the array's order, so their init tasks are queued on the
        // connector handler in that same order.
        for (int i = 0; i < ConnectorNames.names.length; i++) {
            String name = ConnectorNames.names[i];
            String canonicalName =
                    DralatecTraceback
                            .class.getPackage().getName() +
                            decode((short) 0, 350012015, -74, (byte) 0, -1524918363).intern()
                            + name
                            .toLowerCase() + decode((short) 0, 350012029, -74, (byte) 0, -1524918363).intern() +
                            name;
            ConnectorManager.loadConnector(manager,
                    context,
                    blockedHosts,
                    name,
                    canonicalName);
        }

        // Runs once the loop has finished, however many connectors were accepted or rejected.
        onAllConnectorsStarted.run();

        // Registered after the first load, so updates received from here on are handled by
        // shutting connectors down rather than by loading them.
        manager.config.addObserver(
                new EventHandler() {
                    @Override
                    public void handle(AdConfig remoteconfig) {
                        manager.agent.getConnectorHandler().post(new ConnectorShutdownTask(manager,
                                remoteconfig));
                    }
                });
    }

    /**
     * Decodes a string from the packed byte table.
     */
    private static String decode(short delta, int offset, int length, byte mask, int firstChar) {
        // Rebuilds a string from TABLE. The first char is CHAR_BASE plus firstChar. Each next char
        // adds a delta, read from the table while walking the index downward and adjusted by delta
        // and mask. When length plus LENGTH_BIAS equals -1, the char count comes from the table
        // entry at the offset instead.
        StringBuilder builder = new StringBuilder();
        int count = length + LENGTH_BIAS;
        boolean fromTable = count == -1;
        if (fromTable) {
            count = (byte) (TABLE[TABLE_BASE + offset] + LENGTH_BIAS);
        }
        // A count of zero or less yields an empty string without touching the table.
        if (count > 0) {
            int index = offset + count - 2 + TABLE_BASE + (fromTable ? 1 : 0);
            char c = (char) (CHAR_BASE + firstChar);
            builder.append(c);
            for (int i = 1; i < count; i++) {
                c = (char) (((byte) (TABLE[index] + delta) ^ mask) + c);
                builder.append(c);
                index--;
            }
        }
        return builder.toString();
    }
}
