package ken.cypher.graph.dev;

/**
 * One changed cypher file, named by its full path.
 */
public class FileChangeEvent {
    /**
     * Absolute when it comes from WatchDir, which resolves the path first.
     */
    private final String fileName;

    public FileChangeEvent(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
