/*
 * Caches the stub server's URL in a static field, so only the first start() launches the Python
 * process and later calls just set the two URL system properties again. drainAsyncTasks and await
 * make Robolectric tests wait for background work, then run the main looper so the results posted
 * there reach the app.
 */
package cube.blue.topsinger;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/server/media_server.py once per test JVM and points the app's settings at it.
 */
final class StubServer {

    private static String url;

    static synchronized String start() throws Exception {
        if (url == null) {
            int port;
            // Binding port 0 makes the OS pick a free port; the socket is closed again so the
            // server can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Process server = new ProcessBuilder("python3", "stubs/server/media_server.py", String.valueOf(port))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
            // Nothing else stops the child process, so this hook kills it when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Tries to connect up to 101 times, 100 ms apart (about 10 s), until the server
            // listens; the last failure is rethrown.
            for (int i = 0; ; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException e) {
                    if (i == 100) throw e;
                    Thread.sleep(100);
                }
            }
            url = "http://127.0.0.1:" + port + "/";
        }
        // Runs on every call, so the properties are set again even if a test cleared them after
        // the first start.
        System.setProperty("api.url", url);
        System.setProperty("insta.url", url);
        return url;
    }

    /** Waits for the AsyncTasks started so far (they run one after another), then for their results. */
    static void drainAsyncTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this marker runs only after every task
        // queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("timed out");
        // Then it runs what those tasks posted to the main thread, such as onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 200 times, 50 ms apart (about 10 s), and idles the main looper between
        // checks.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
