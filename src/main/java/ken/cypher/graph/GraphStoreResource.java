/*
 * Manages the fixed working folders an embedded graph store uses under src/test/resources: the
 * store directory, an import directory, logs, metrics and a lock file. Callers copy data folders
 * into import/main or import/test, get the store directory as a File, and remove everything again
 * afterwards. All paths are relative, so they resolve against the process working directory.
 * Deleting walks each tree children first, and copying walks a source tree and mirrors each path
 * under the destination.
 */
package ken.cypher.graph;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * GraphStoreResource
 * <p>
 * Store neo4j resource such as data import directory.
 */
public class GraphStoreResource {

    private static final String storeDir = "src/test/resources/neo-work-dir";
    private static final String importDir = "src/test/resources/import";
    private static final String storeLogs = "src/test/resources/logs";
    private static final String storeMetrics = "src/test/resources/metrics";
    private static final String storeStoreLock = "src/test/resources/store_lock";

    /**
     * Return values of deleteDir are ignored. A directory that does not exist only makes deleteDir
     * return false, so the import directory is still tried after a missing store directory.
     */
    public static void delete() {
        deleteDir(storeDir);
        deleteDir(importDir);
    }

    /**
     * Removes what an earlier run may have left: store, import, logs, metrics and the lock file.
     * Returns false on the first I/O failure, leaving later entries in place; the lock file is
     * removed only after logs and metrics.
     */
    public static boolean deleteGraphStoreResources() {
        try {
            delete();
            deleteDir(storeLogs);
            deleteDir(storeMetrics);
            Files.deleteIfExists(Paths.get(storeStoreLock));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The two roots go to separate subfolders, import/main and import/test. A null root is skipped
     * inside copyDirectory.
     */
    public static void setupImportDir(String dataRootFolder, String testDataRootFolder) {
        copyToImportDir(dataRootFolder, "main");

        copyToImportDir(testDataRootFolder, "test");
    }

    public static void copyToMainImportDir(String dataRootFolder) {
        copyToImportDir(dataRootFolder, "main");
    }

    /**
     * Creates the import directory and its parents if they are absent, then mirrors the source
     * under the named subfolder. A failure to create the directory becomes a RuntimeException, but
     * the boolean from copyDirectory is discarded here.
     */
    private static void copyToImportDir(String dataRootFolder, String destinationFolder) {
        try {
            Path importPath = Files.createDirectories(Paths.get(importDir));

            File importSubFolder = new File(importPath.toString(), destinationFolder);

            copyDirectory(dataRootFolder, importSubFolder.getAbsolutePath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static File createStoreDir() {
        return new File(storeDir);
    }

    /**
     * Reverse order puts children before parents, for example a/b/c.txt, then a/b, then a, so each
     * directory is already empty when File::delete reaches it. The per-file delete results are not
     * checked, so true only means the walk completed; a missing directory makes the walk throw and
     * gives false.
     */
    public static boolean deleteDir(String directory) {
        try (Stream<Path> paths = Files.walk(Paths.get(directory))) {
            paths.sorted(Comparator.reverseOrder())
                    .map(Path::toFile)
                    .forEach(File::delete);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean copyDirectory(String sourceDirectory, String destinationDirectory) {
        if (sourceDirectory == null) {
            return false;
        }

        // Files.walk yields the root before its contents and each parent before its children, so
        // destination folders exist before files are copied into them.
        try (Stream<Path> paths = Files.walk(Paths.get(sourceDirectory))) {
            paths.forEach(source -> copyFile(source, sourceDirectory, destinationDirectory));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean copyFile(Path filePath, String sourceDirectory, String destinationDirectory) {
        // The source prefix is cut off and the rest is joined to the destination: source "data"
        // and "data/a/b.csv" give destination/a/b.csv, and the root itself maps to the
        // destination. This relies on walked paths starting with the exact sourceDirectory text.
        Path destination = Paths.get(destinationDirectory, filePath.toString()
                .substring(sourceDirectory.length()));
        try {
            // Without copy options an existing target makes Files.copy throw, which gives false
            // here. A directory is copied as an empty directory, and its entries come as later
            // walk items.
            Files.copy(filePath, destination);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
