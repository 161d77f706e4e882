package ec.ideas.lacteosapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts stubs/server.py, the stand-in for the company's server, on a free port of this machine
 * and points the app's webservice setting at it.
 */
public final class StubServer implements AutoCloseable {
    private final Process process;

    public StubServer() throws IOException {
        process = new ProcessBuilder("python3", "stubs/server.py", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        BufferedReader out = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        if (line == null || !line.startsWith("listening on ")) {
            process.destroy();
            throw new IOException("stubs/server.py did not start: " + line);
        }
        webservice.servidor = "http://127.0.0.1:" + line.substring("listening on ".length()).trim() + "/";
    }

    @Override
    public void close() {
        process.destroy();
    }
}
