/*
 * Tests HTTPURLConnection against a hand-written HTTP/1.1 server on a loopback ServerSocket. setUp
 * starts serve on its own thread, and serve adds each request's method, body and Cookie header to
 * received. received is a CopyOnWriteArrayList because the server thread writes it while the test
 * thread reads. post runs one request, waits up to ten seconds, idles the main looper so the
 * listener fires, and returns the single answer. tearDown closes the socket, which ends serve's
 * loop through an IOException.
 */
package com.valvotix.basenetwork;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valvotix.basealert.ShownDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTTPURLConnectionTest {

    private ServerSocket server;
    /**
     * One entry per request, like "POST user=ann cookie=null".
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 lets the system pick a free port. The backlog is 10, and only loopback clients
        // can connect.
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        new Thread(this::serve).start();
    }

    @After
    public void tearDown() throws IOException {
        server.close();
    }

    /**
     * Local HTTP/1.1 server sending "Set-Cookie" as spelled (the JVM's header map is
     * case-sensitive): /login two lines and a cookie, /missing 404, /broken 500, else "rows".
     */
    private void serve() {
        try {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
                    // The request line splits into method, path and version; only the first two
                    // are used.
                    String[] request = in.readLine().split(" ");
                    String cookie = null;
                    int length = 0;
                    // Headers are read up to the blank line. 8 and 16 are the lengths of the
                    // "Cookie: " and "Content-Length: " prefixes.
                    for (String line; !(line = in.readLine()).isEmpty(); ) {
                        if (line.startsWith("Cookie: ")) cookie = line.substring(8);
                        if (line.startsWith("Content-Length: ")) length = Integer.parseInt(line.substring(16));
                    }
                    char[] body = new char[length];
                    // read may return fewer chars than asked, so it loops until Content-Length is
                    // reached. With ISO-8859-1, one byte is one char, so the byte count equals the
                    // char count.
                    for (int read = 0; read < length; ) read += in.read(body, read, length - read);
                    received.add(request[0] + " " + new String(body) + " cookie=" + cookie);

                    boolean login = request[1].equals("/login");
                    // /missing answers 404, /broken answers 500, and any other path answers 200.
                    String status = request[1].equals("/missing") ? "404" : request[1].equals("/broken") ? "500" : "200";
                    String reply = login ? "welcome\n{\"token\":\"t1\"}" : "rows";
                    // The cookie is sent only on /login. Content-Length is the reply's char count,
                    // which equals its byte count under ISO-8859-1. Connection: close ends each
                    // exchange with the socket.
                    socket.getOutputStream().write(("HTTP/1.1 " + status + " X\r\n" + (login ? "Set-Cookie: session=abc; Path=/\r\n" : "")
                            + "Content-Length: " + reply.length() + "\r\nConnection: close\r\n\r\n" + reply).getBytes(ISO_8859_1));
                }
            }
        } catch (IOException closed) {
            // the test has ended
        }
    }

    /** POSTs user=ann to path on the local server, or to a path not starting with "/" as given; answers what the listener got. */
    private String post(String path) throws Exception {
        List<String> response = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("user", "ann");
        // A path without a leading "/" is used as the whole URL, so "localhost/inbox" goes out
        // with no scheme.
        String url = path.startsWith("/") ? "http://localhost:" + server.getLocalPort() + path : path;
        new HTTPURLConnection(activity, true, "Loading", false, url, params, response::add).execute().get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The listener must be called exactly once per request, on success and on failure alike.
        assertEquals(1, response.size());
        return response.get(0);
    }

    @Test
    public void postsFormAnswersLastLineAndKeepsCookies() throws Exception {
        // /login replies with two lines, and the answer is the last one, the JSON token line.
        assertEquals("{\"token\":\"t1\"}", post("/login"));
        assertEquals("rows", post("/inbox"));

        // The first request carries no cookie. The second sends back session=abc from Set-Cookie,
        // checked with startsWith so extra cookie text can follow.
        assertEquals("POST user=ann cookie=null", received.get(0));
        assertTrue(received.get(1), received.get(1).startsWith("POST user=ann cookie=session=abc"));
    }

    @Test
    public void failuresShowErrorDialogAndAnswerNull() throws Exception {
        // Each failure answers null and shows a dialog: 404 and 500 each have their own message,
        // while a URL with no scheme and a closed server share "Technical Issue".
        assertNull(post("/missing"));
        assertEquals("Error: No resource found ,try later.", ShownDialog.text(ShownDialog.latest()));
        assertNull(post("/broken"));
        assertEquals("Error: Something went wroung,try later.", ShownDialog.text(ShownDialog.latest()));
        assertNull(post("localhost/inbox"));
        assertEquals("Error: Technical Issue,try later", ShownDialog.text(ShownDialog.latest()));
        server.close();
        assertNull(post("/inbox"));
        assertEquals("Error: Technical Issue,try later", ShownDialog.text(ShownDialog.latest()));
    }
}
