/*
 * Callback that gets each file change event from the observer.
 */
package ken.cypher.graph.dev;

public interface FileChangeListener {
    void fileChanged(FileChangeEvent fileChangeEvent);
}
