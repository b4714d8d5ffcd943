/*
 * Calls three network requestors directly, outside any screen, against servers that give error
 * answers. Each answer must lead to exactly one listener callback. Listeners are dynamic proxies
 * that log method names into a shared list. expect clears that list, runs the request, waits for a
 * call and compares the whole list.
 */
package jobs;

import background.SettingsManager;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import network.JSONRequestor_changePassword;
import network.JSONRequestor_getAllIssuesInformation;
import network.JSONRequestor_login;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The error branches of the requestors: each answer, served over HTTP, reaches one listener call. */
public class RequestorErrorsTest extends AppTestBase {
    /**
     * The list is written by the listener callback while the test polls and reads it, so a
     * concurrent list is used.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    /** A listener of the interface that records the names of the methods called. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // Every listener method just appends its name. The boolean from add is ignored by the
        // proxy for void methods.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> calls.add(method.getName()));
    }

    /** Serves the answer to the request sent, and checks the one listener call it leads to. */
    private void expect(String answer, Runnable request, String call) throws Exception {
        // Starts a server that answers with this text and points the app at it.
        HttpServer other = LoginTest.pointAt(answer);
        calls.clear();
        request.run();
        waitUntil(() -> !calls.isEmpty());
        other.stop(0);
        // Comparing the whole list as one bracketed name fails if a different call was made, or
        // more than one was recorded by the time of the check.
        assertEquals(answer, "[" + call + "]", calls.toString());
    }

    @Test
    public void loginAnswersOtherThanSuccessStoreNothing() throws Exception {
        start("GMT");
        JSONRequestor_login login = new JSONRequestor_login();
        login.setListener(recorder(JSONRequestor_login.JSONListener_login.class));
        Runnable request = () -> login.httpPost("anna.kovacs@example.com", "Pipeline2026");
        // A JSON answer holding only a general error leads to loginError.
        expect("{\"error\":\"bad request\"}", request, "loginError");
        // Text before the JSON, like a server notice, is dropped.
        expect("Notice: slow query\n{\"errorLogin\":\"1\",\"token\":\"t\"}", request, "loginFailed");
        // Neither failure marks the session as logged in, and the token stays an empty string.
        assertFalse(SettingsManager.getInstance().getLogged());
        assertEquals("", SettingsManager.getInstance().getToken());
    }

    @Test
    public void changePasswordTakesTokenAndLoginErrorsAsExpiry() throws Exception {
        start("GMT");
        JSONRequestor_changePassword change = new JSONRequestor_changePassword();
        change.setListener(recorder(JSONRequestor_changePassword.JSONListener_changePassword.class));
        Runnable request = () -> change.httpPost("Pipeline2026", "Compressor#77");
        // The token error and the login error both lead to sessionExpired. A non-JSON HTML page
        // leads to changePasswordFailed instead.
        expect("{\"errorToken\":\"1\"}", request, "sessionExpired");
        expect("{\"errorLogin\":\"1\"}", request, "sessionExpired");
        expect(LoginTest.HTML, request, "changePasswordFailed");
    }

    @Test
    public void allIssuesTakesTheTokenErrorAsExpiry() throws Exception {
        start("GM");
        JSONRequestor_getAllIssuesInformation issues = new JSONRequestor_getAllIssuesInformation();
        issues.setListener(recorder(JSONRequestor_getAllIssuesInformation.JSONListener_getAllIssuesInformation.class));
        // The request takes no arguments, so its httpPost serves directly as the Runnable.
        expect("{\"errorToken\":\"1\"}", issues::httpPost, "sessionExpired");
    }
}
