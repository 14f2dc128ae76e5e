package com.ixvavo.school;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvavo.school.utils.Constants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A local school server for the tests, as a rule: each API call gets the body the test set for it,
 * and every request is kept.
 */
public class FakeSchoolServer extends ExternalResource {
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String body = bodies.get(name(request));
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        Constants.schoolUrl = server.url("/").toString();
    }

    private static String name(RecordedRequest request) {
        List<String> segments = request.getRequestUrl().pathSegments();
        return segments.get(segments.size() - 1);
    }

    /** The requests made so far to the API call of that name. */
    public List<RecordedRequest> requests(String name) {
        List<RecordedRequest> found = new ArrayList<>();
        for (RecordedRequest request : requests) {
            if (name(request).equals(name)) {
                found.add(request);
            }
        }
        return found;
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sets the preferences that a signed-in session leaves. */
    public static void signIn(String studentSessionId, String sessionId) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.studentSessionId, studentSessionId).putString(Constants.sessionId, sessionId).commit();
    }

    /**
     * Runs the main looper, as a phone would, until done holds; fails after a thousand rounds of
     * 10 ms (Robolectric's clock, not the wall clock, answers System.nanoTime here).
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean held = done.getAsBoolean();
        for (int round = 0; round < 1000 && !held; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            held = done.getAsBoolean();
        }
        assertTrue("timed out", held);
    }

    /**
     * Waits until the server has had count calls of that name, then until every call in flight
     * has answered and the main looper has run what the answers posted.
     */
    public void settle(String name, int count) throws InterruptedException {
        waitFor(() -> requests(name).size() >= count);
        waitFor(FakeSchoolServer::answered);
    }

    /** No call is in flight and the main looper has run what the answers posted. */
    public static boolean answered() {
        // Threads first: a call posts its answer before its thread drops the "OkHttp http" name.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("OkHttp http"))
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Waits until the list shows a row at that position, and returns the row's view. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the TextView with that id inside row. */
    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
