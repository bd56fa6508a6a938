/*
 * Tests of server access through HTTPHelper and ApiTransactionHelper against the
 * TestSupport.Backend server. logIn stores the user anna with TestSupport.TOKEN, gives HTTPHelper
 * the application context and registers this object on the default EventBus. The two
 * onEventMainThread methods collect ClassProfileEvent values and ServerResponse statuses into one
 * list; expectOne waits for the first entry, requires the list to equal exactly the expected one,
 * then clears it. One test checks how a 403, a 204 and an unreachable server are each reported;
 * the other downloads a class-profile group by code, then refreshes it by id.
 */
package com.tellelia.apps.activio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tellelia.apps.activio.data.ApiTransactionHelper;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.data.HTTPHelper;
import com.tellelia.apps.activio.data.HTTPHelper.ClassProfileEvent;
import com.tellelia.apps.activio.data.ServerResponse;
import com.tellelia.apps.activio.model.ClassProfile;
import com.tellelia.apps.activio.model.ClassProfileGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Server access against the backend stand-in: the status mapping and a class-profile group round trip. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled only by the EventBus handlers below and emptied by expectOne.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void logIn() {
        // anna, with the client token the login screen stores
        TestSupport.logInAnna(app, TestSupport.TOKEN);
        HTTPHelper.setContext(app);
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // The default EventBus is process-wide, so without unregistering, this test object would
        // keep receiving events in later tests.
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus finds handlers by the name onEventMainThread and calls them on the main
     * thread.
     */
    public void onEventMainThread(ClassProfileEvent event) {
        events.add(event);
    }

    public void onEventMainThread(ServerResponse response) {
        events.add(response.getStatus());
    }

    /**
     * Succeeds once at least one event has arrived and the list then equals exactly the expected
     * one. An event arriving after the check is left for the next call.
     */
    private void expectOne(ClassProfileEvent expected) {
        TestSupport.waitFor("server event", () -> !events.isEmpty());
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    @Test
    public void errorReplyNoContentAndNoServerPostOneFailureEach() throws Exception {
        // 403: a forbidden group asked for by code, as the custom fragment does; nothing is stored
        new HTTPHelper.DownloadVTProfileTask().execute("CLOSED", null);
        expectOne(ClassProfileEvent.FAILED_FORBIDDEN_ERROR);
        // Nothing is stored after the refusal.
        assertTrue(DataCache.getAllClassProfileGroups(app).isEmpty());

        // 204 is no success: no exercises from that date on, asked for as the history list does
        String history = "/desktopmodules/private/v1/api/DownloadExercise?DnnUserID=101&PageSize=10&PageNo=1&FromDate=";
        // A start date far in the future makes the server answer with no content.
        new ApiTransactionHelper().startTask(HTTPHelper.getApiBase() + history + "2099-01-01");
        expectOne(ClassProfileEvent.FAILED_NO_CONTENT_ERROR);

        // no server answering
        int closedPort;
        // Binding to port 0 gets a free port from the system. Closing the socket at once leaves
        // nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // getApiBase is read after the property is set, so the request goes to the closed port and
        // is reported as a server failure.
        System.setProperty("activio.api", "http://127.0.0.1:" + closedPort);
        new ApiTransactionHelper().startTask(HTTPHelper.getApiBase() + history);
        expectOne(ClassProfileEvent.FAILED_SERVER_ERROR);
    }

    @Test
    public void groupByCodeIsStoredAndReadAsTheFragmentsReadIt() {
        new HTTPHelper.DownloadVTProfileTask().execute("RUN30", null);
        expectOne(ClassProfileEvent.SUCCESSFUL);
        // the custom fragment shows the selected group
        ClassProfileGroup group = DataCache.getClassProfileGroup(app,
                String.valueOf(DataCache.getSelectedClassProfileGroupId(app)));
        assertEquals("Running club", group.getVtpgName());
        ClassProfile profile = group.getProfiles().get(0);
        assertEquals("Tempo run 30", profile.getVtpName());
        // Each pair in the profile data prints as Pair{first second}.
        assertEquals("[Pair{0 60}, Pair{300 75}, Pair{1500 85}, Pair{1800 65}]", profile.getVtpData().toString());
        // A group downloaded by code is not stored as the standard group.
        assertNull(DataCache.getStandardClassProfileGroup(app));

        // refresh by id, as the custom fragment's refresh button asks
        new HTTPHelper.DownloadVTProfileTask().execute(null, "21");
        expectOne(ClassProfileEvent.SUCCESSFUL);
        assertEquals(1, DataCache.getAllClassProfileGroups(app).size());
    }
}
