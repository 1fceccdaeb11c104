/*
 * Runs the watcher on its own thread over a folder whose subfolder exists before watching starts.
 * It saves a text file and a script in that subfolder, then checks that exactly one event arrives,
 * for the script, carrying its absolute path.
 */
package ken.cypher.graph.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WatchDirTest {

    @TempDir
    Path folder;

    @Test
    void savedCypherFileInSubFolderReachesListenerWithFullPath() throws Exception {
        Path subFolder = Files.createDirectories(folder.resolve("sub"));
        BlockingQueue<String> changed = new LinkedBlockingQueue<>();
        FileChangeObserver observer = new FileChangeObserver();
        observer.register(event -> changed.add(event.getFileName()));

        // Closing the watcher when the try block ends makes processEvents return, so the watcher
        // thread finishes.
        try (WatchDir watchDir = new WatchDir(folder, observer, new SystemStreamLog())) {
            Thread watcher = new Thread(() -> {
                try {
                    watchDir.processEvents();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            watcher.start();

            // The text file changes the subfolder too, but it must not produce an event.
            Files.writeString(subFolder.resolve("notes.txt"), "text");
            Path script = subFolder.resolve("script.cypher");
            Files.writeString(script, "RETURN 1;\n");

            // Waits up to 30 seconds for the event, whose path must match the script's absolute
            // form.
            assertEquals(script.toAbsolutePath().toString(), changed.poll(30, TimeUnit.SECONDS));
            // No second event within 2 seconds shows that the create and modify of the one save
            // were merged.
            assertNull(changed.poll(2, TimeUnit.SECONDS));
        }
    }
}
