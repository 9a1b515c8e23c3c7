/*
 * Checks that WSBook and WSUser report each web-service answer to their OnWSRequestCompleted
 * listener with the expected function code, JSON reply and extra value. One shared listener
 * appends the three callback arguments to three parallel lists, so index i of each list describes
 * the i-th answer. Each test starts a call, blocks in waitForReplies until that many answers have
 * arrived, and then reads the lists. Calls are made and waited on one at a time, so list order
 * matches call order.
 */
package be.mitator.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import be.mitator.magazine.webservice.OnWSRequestCompleted;
import be.mitator.magazine.webservice.WSBook;
import be.mitator.magazine.webservice.WSUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class WebServiceTest extends AppTest {
    private final List<Integer> functions = new ArrayList<>();
    private final List<JSONObject> replies = new ArrayList<>();
    private final List<Integer> extras = new ArrayList<>();
    /**
     * Every callback adds to all three lists, which keeps them the same length, so
     * functions.size() is the number of answers received so far.
     */
    private final OnWSRequestCompleted listener = (function, reply, extra) -> {
        functions.add(function);
        replies.add(reply);
        extras.add(extra);
    };

    /**
     * The count is the running total for the test, not the number of new answers, so the second
     * call in a test waits for 2.
     */
    private void waitForReplies(int count) {
        waitFor(() -> functions.size() == count);
    }

    @Test
    public void bookCallsAnswerAsTheirCommentsSay() throws Exception {
        WSBook book = new WSBook(listener, app);
        book.getMagazines();
        waitForReplies(1);
        assertEquals(2, (int) functions.get(0));
        // getMagazines takes no extra argument and its answer carries -1, whereas getFiles below
        // hands back the 5 it was given.
        assertEquals(-1, (int) extras.get(0));
        assertEquals("magazines/mitator/issue-01", replies.get(0).getJSONArray("magazines").getJSONObject(0).getString("folder"));

        book.getFiles("issue-02", 5);
        waitForReplies(2);
        assertEquals(1, (int) functions.get(1));
        assertEquals(5, (int) extras.get(1));
        assertEquals("magazines/mitator/issue-02/book.json", replies.get(1).getJSONArray("files").getString(0));

        // A version is only logged.
        setServerVersion("issue-02", 7);
        book.getVersion("issue-02", 5);
        // A successful getVersion never reaches the listener, so the test waits for the log line
        // instead and then checks that functions still holds only the two earlier answers.
        waitFor(() -> ShadowLog.getLogsForTag("magazine").stream().anyMatch(log -> log.msg.equals("WSBook getBook: {\"version\":7}")));
        assertEquals(2, functions.size());
    }

    @Test
    public void registerAnswersWithTheServersStatus() throws Exception {
        WSUser user = new WSUser(listener, app);
        // The same e-mail is registered twice: the first answer carries status 200 and the repeat
        // carries 300, and the first arrives as function code 100.
        user.register("en", "Ann", "Lee", "ann@example.com", "f", "Mitator", "Main street", "1", "", "1000", "Brussels", "BE");
        waitForReplies(1);
        user.register("en", "Ann", "Lee", "ann@example.com", "f", "Mitator", "Main street", "1", "", "1000", "Brussels", "BE");
        waitForReplies(2);
        assertEquals(100, (int) functions.get(0));
        assertEquals(200, replies.get(0).getInt("status"));
        assertEquals(300, replies.get(1).getInt("status"));
    }

    @Test
    public void failuresReachTheListenerAsFunctionZero() throws Exception {
        WSBook book = new WSBook(listener, app);
        // For an issue the server does not know, getFiles is reported as function 0 with a null
        // reply and extra -1, even though 5 was passed.
        book.getFiles("no-such-issue", 5);
        waitForReplies(1);
        // Unlike a successful getVersion, a failed one does reach the listener, which is why
        // waiting for a second answer works here.
        book.getVersion("no-such-issue", 5);
        waitForReplies(2);
        assertEquals(0, (int) functions.get(0));
        assertNull(replies.get(0));
        assertEquals(-1, (int) extras.get(0));
        assertEquals(0, (int) functions.get(1));
    }
}
