/*
 * Turns created or modified .cypher files anywhere in a folder tree into change events. The
 * constructor opens a watch service and passes itself to a directory visitor that walks the tree.
 * processEvents then loops on the service: it maps each signalled key back to its folder,
 * registers newly created subfolders the same way, and fires one event per distinct script path.
 * The key-to-folder map is the shared state. The loop ends when that map is empty, or when close()
 * is called from another thread while take() is blocked.
 */
package ken.cypher.graph.dev;

import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.maven.plugin.logging.Log;

/**
 * Watches a folder tree and fires one event for each cypher file created or modified in it.
 */
public class WatchDir implements Registrable, AutoCloseable {
    /**
     * Pause after a key is signalled so that the several create and modify events of one save pile
     * up on the key before they are read.
     */
    private static final long SAVE_SETTLE_MILLIS = 200;

    private final WatchService watchService;
    /**
     * Needed because an event's context is only the child name relative to the watched folder, so
     * the key must be mapped back to that folder to build a full path.
     */
    private final Map<WatchKey, Path> folders = new HashMap<>();
    private final FileChangeObserver fileChangeObserver;
    private final Log log;

    public WatchDir(Path folder, FileChangeObserver fileChangeObserver, Log log) throws IOException {
        this.watchService = folder.getFileSystem().newWatchService();
        this.fileChangeObserver = fileChangeObserver;
        this.log = log;
        registerAll(folder);
    }

    private void registerAll(Path folder) throws IOException {
        Files.walkFileTree(folder, new DirRegistryFileVisitor(this));
    }

    @Override
    public void register(Path dir) throws IOException {
        // Only create and modify are watched, so deletions never reach the observer. Registering
        // an already watched folder returns its existing key and overwrites the same map entry.
        folders.put(dir.register(watchService, ENTRY_CREATE, ENTRY_MODIFY), dir);
        log.debug("Watching folder: " + dir);
    }

    /**
     * Blocks until the watch service is closed or no folder is left to watch; the events of one
     * save are gathered for a moment, so a file saved with several events is fired once.
     */
    public void processEvents() throws IOException {
        while (!folders.isEmpty()) {
            WatchKey key;
            try {
                // take() blocks until some folder has pending events. Being interrupted or having
                // the service closed ends the loop quietly instead of throwing.
                key = watchService.take();
                Thread.sleep(SAVE_SETTLE_MILLIS);
            } catch (InterruptedException | ClosedWatchServiceException e) {
                return;
            }
            Path folder = folders.get(key);
            Set<Path> changedFiles = new LinkedHashSet<>();
            for (WatchEvent<?> event : key.pollEvents()) {
                // Overflow events carry no path context, so they are skipped.
                if (!(event.context() instanceof Path)) {
                    continue;
                }
                Path child = folder.resolve((Path) event.context());
                // A new subfolder is walked and registered so that files saved inside it are seen.
                // Modify events on a folder are ignored.
                if (Files.isDirectory(child)) {
                    if (event.kind() == ENTRY_CREATE) {
                        registerAll(child);
                    }
                } else if (child.toString().endsWith(".cypher")) {
                    // The linked set drops repeats of a path within one key's batch but keeps
                    // first-seen order, so a file written as a create plus a modify fires once.
                    changedFiles.add(child);
                }
            }
            changedFiles.forEach(file -> fileChangeObserver.fire(
                    new FileChangeEvent(file.toAbsolutePath().toString())));
            // reset() re-arms the key. A false result means the folder can no longer be watched,
            // for example because it was deleted, so it is dropped; once none remain, the loop
            // stops.
            if (!key.reset()) {
                folders.remove(key);
            }
        }
    }

    @Override
    public void close() throws IOException {
        watchService.close();
    }
}
