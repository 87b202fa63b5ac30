/*
 * Tests that role data the game hands to PlatformManager.submitExtraData reaches the server's
 * user/rd only after login, with level and ids intact, and that each accepted submission also
 * sends a levelup popup request. role() builds the JSON with a fixed role name and server; the
 * level is passed as a fragment with its own trailing comma so a test can leave it out.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import demo.game.PlatformManager;
import standin.SdkServer;

/** Job 6 (and 15): role data from the game to user/rd, then the level-up popup request. */
public class RoleDataTest extends LoggedInBase {

    @Test
    public void twoRoleSubmissionsReachTheServer() throws Exception {
        game = game();
        PlatformManager.login();
        answerLoginPage();
        PlatformManager.submitExtraData(role(2, "r7", "\"rolelevel\":1,"));
        PlatformManager.submitExtraData(role(3, "r7", "\"rolelevel\":5,"));
        // The two submissions and their popup requests can arrive in any order, so the wait checks
        // all counts at once.
        await("two role submissions and their level-up popup requests", () -> SdkServer.requestsTo("user/rd").size() == 2
                && SdkServer.requestsTo("sdk/popups").stream().filter(r -> "levelup".equals(r.params.get("event_name"))).count() == 2);
        List<SdkServer.Request> rd = SdkServer.requestsTo("user/rd");
        // Sorting by roletype puts type 2 (level 1) first and type 3 (level 5) second; string
        // order works because both types are one digit.
        rd.sort((a, b) -> a.params.get("roletype").compareTo(b.params.get("roletype")));
        for (int i = 0; i < 2; i++) {
            assertEquals("" + (i + 2), rd.get(i).params.get("roletype"));
            assertEquals(i == 0 ? "1" : "5", rd.get(i).params.get("rolelevel"));
            // Role id, name and server come from the role JSON; uid and gid come from the login.
            assertEquals("r7|Hero|s9|Nine|u1|YOUR_GAME_ID", String.join("|", rd.get(i).params.get("roleid"), rd.get(i).params.get("rolename"),
                    rd.get(i).params.get("sid"), rd.get(i).params.get("sname"), rd.get(i).params.get("uid"), rd.get(i).params.get("gid")));
        }
        // The popup request carries the role id as role_id.
        assertTrue(SdkServer.requestsTo("sdk/popups").stream().anyMatch(r -> "r7".equals(r.params.get("role_id"))));
        // After submission, PlatformManager.userID holds the role id.
        assertEquals("r7", PlatformManager.userID);
    }

    @Test
    public void roleDataIsNotSentWithoutLoginOrWithMissingFields() throws Exception {
        game = game();
        // Sent before login, so it must be refused with the log line "submit error,not login".
        PlatformManager.submitExtraData(role(3, "r1", "\"rolelevel\":1,"));
        PlatformManager.login();
        answerLoginPage();
        // Has no rolelevel, so it must not be sent.
        PlatformManager.submitExtraData(role(2, "r2", ""));
        PlatformManager.submitExtraData(role(2, "r3", "\"rolelevel\":2,"));
        settle();
        assertEquals(1, SdkServer.requestsTo("user/rd").size());
        assertEquals("r3", SdkServer.requestsTo("user/rd").get(0).params.get("roleid"));
        assertTrue(logged("submit error,not login"));
        // Neither refused role id appears in any parameter of any server request.
        assertFalse(SdkServer.requests.stream().anyMatch(r -> r.params.containsValue("r2") || r.params.containsValue("r1")));
    }

    private static String role(int type, String id, String level) {
        // The level fragment lands just before sid and supplies its own comma.
        return "{\"roletype\":" + type + ",\"roleid\":\"" + id + "\",\"rolename\":\"Hero\"," + level
                + "\"sid\":\"s9\",\"sname\":\"Nine\",\"time\":1700000000}";
    }
}
