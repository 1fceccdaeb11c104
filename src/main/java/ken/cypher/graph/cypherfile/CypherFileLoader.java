/*
 * Finds cypher files on disk in two ways. One is a recursive listing of every .cypher file, with
 * nested folders' files before a folder's own files. The other is a walk that keeps regular files
 * whose path ends in a given suffix. Both return streams over lists that are already complete.
 */
package ken.cypher.graph.cypherfile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.maven.plugin.logging.Log;

public class CypherFileLoader {

    Log log;

    public CypherFileLoader(Log log) {
        this.log = log;
    }

    /**
     * Load cypher scripts under provided path.
     */
    public Stream<File> loadCypherScripts(String path) {
        // A path that does not exist or is not a directory gives an empty stream, because
        // listFiles returns null there.
        return loadFilesLeafFirst(new File(path)).stream();
    }

    /**
     * Load cypher integration test scripts ('-it.cypher') under provided path.
     */
    public Stream<File> loadCypherIntegrationTestScripts(String path) {
        // Unlike the "-test" variant there is no existence check, so a missing or null path fails
        // inside Paths.get or Files.walk. A walk failure is rethrown as a RuntimeException.
        return loadCypherTestScripts("-it.cypher", path);
    }

    /**
     * Load cypher test scripts ('-test.cypher') under provided path, if the path exists.
     */
    public Stream<File> loadCypherTestScripts(String path) {
        if (!Objects.isNull(path) && Files.exists(Paths.get(path))) {
            return loadCypherTestScripts("-test.cypher", path);
        } else {
            return Stream.empty();
        }
    }

    private Stream<File> loadCypherTestScripts(String fileSuffix, String path) {
        log.debug("Loading cypher scrips from folder: " + path);

        // The files are listed before returning, so the directory handles are closed here.
        try (Stream<Path> paths = Files.walk(Paths.get(path))) {
            // The suffix is matched against the whole path text, so "a-it.cypher" is kept for
            // "-it.cypher" and skipped for "-test.cypher".
            return paths
                    .filter(Files::isRegularFile)
                    .filter(filePath -> filePath.toString().endsWith(fileSuffix))
                    .map(Path::toFile)
                    .collect(Collectors.toList())
                    .stream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Load cypher files starting from leaf then root.
     */
    public List<File> loadFilesLeafFirst(File folder) {
        // listFiles returns null when the folder is not a directory or cannot be read.
        File[] entries = folder.listFiles();

        if (entries == null) {
            return Collections.emptyList();
        }

        // For a root holding sub/x.cypher and y.cypher, the result is [sub/x.cypher, y.cypher].
        // Order among siblings follows listFiles, which does not sort.
        var subFolderFiles = Arrays.stream(entries)
                .filter(File::isDirectory)
                .map(this::loadFilesLeafFirst)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        var cypherFiles = Arrays.stream(entries)
                .filter(entry -> !entry.isDirectory() && entry.getPath()
                        .endsWith(".cypher"))
                .collect(Collectors.toList());

        subFolderFiles.addAll(cypherFiles);
        return subFolderFiles;
    }
}
