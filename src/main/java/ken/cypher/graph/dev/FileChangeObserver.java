/*
 * Keeps file change listeners and forwards each event to all of them on the caller's thread, in
 * registration order; an exception from one listener stops the rest.
 */
package ken.cypher.graph.dev;

import java.util.ArrayList;
import java.util.List;

public class FileChangeObserver {
    List<FileChangeListener> listeners = new ArrayList<>();

    public void register(FileChangeListener listener) {
        listeners.add(listener);
    }

    public void fire(FileChangeEvent event) {
        listeners.forEach(listener -> listener.fileChanged(event));
    }
}
