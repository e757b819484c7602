package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The connectors as the connector manager loads them: by name, through the (Context, IAgent)
 * constructor, with the version checks it makes. The manager itself, the Chartboost connector and
 * the ad listeners that initialize adds stop at hidden strings, so the test loads the AdMob and
 * Tapjoy connectors the way the manager does and checks what it checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectorsTest {

    @Test
    public void admobAndTapjoyConnectorsLoadByNameWithTheirSdkVersionInRange() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        IAgent agent = new TracebackAgentImpl(application);
        for (String name : new String[]{ConnectorNames.names[1], ConnectorNames.names[2]}) {
            String className = DralatecTraceback.class.getPackage().getName() + ".integrations."
                    + name.toLowerCase() + ".Traceback" + name;

            IConnector connector = (IConnector) Class.forName(className)
                    .getConstructor(Context.class, IAgent.class).newInstance(application, agent);

            assertEquals(name, connector.getConnectorName());
            String version = connector.getSdkVersion();
            assertTrue(name, TracebackUtils.compareVersions(version, connector.getMinSdkVersion()) >= 0);
            assertTrue(name, TracebackUtils.compareVersions(version, connector.getMaxSdkVersion()) <= 0);
            assertTrue(name, TracebackUtils.compareVersions("3.0.0", connector.getMinAgentVersion()) >= 0);
        }
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        assertTrue(TracebackUtils.compareVersions("7.10.0", "7.2.1") > 0);
        assertTrue(TracebackUtils.compareVersions("7.2", "7.2.1") < 0);
        assertEquals(0, TracebackUtils.compareVersions("7.2.0", "7.2"));
        assertTrue(TracebackUtils.compareVersions("12.2.0-beta", "12.2.1") < 0);
    }
}
