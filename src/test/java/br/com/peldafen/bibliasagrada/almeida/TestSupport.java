package br.com.peldafen.bibliasagrada.almeida;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/**
 * Waiting on the app's background threads and work, and a web server on this machine.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Forgets the WorkManager of an earlier test, whose application is gone; the next use starts
     * one for this test's application.
     */
    public static void resetWorkManager() throws ReflectiveOperationException {
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until condition holds, for at most 20 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 20 s");
    }

    /** Enqueues request through WorkManager and waits until it has finished. */
    public static WorkInfo runWork(Context context, OneTimeWorkRequest request) throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueue(request).getResult().get();
        WorkInfo[] info = new WorkInfo[1];
        waitUntil(() -> {
            try {
                info[0] = workManager.getWorkInfoById(request.getId()).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return info[0].getState().isFinished();
        });
        return info[0];
    }

    /** Serves body at path on the loopback address; the caller stops the server. */
    public static HttpServer serve(String path, byte[] body, int status) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static String urlOf(HttpServer server, String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }
}
