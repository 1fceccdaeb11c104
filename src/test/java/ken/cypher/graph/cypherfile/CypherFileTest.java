/*
 * Checks how a script file is split into statements, and how folders are searched for main, test
 * and integration-test scripts.
 */
package ken.cypher.graph.cypherfile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CypherFileTest {

    @TempDir
    Path folder;

    private final CypherFileLoader loader = new CypherFileLoader(new SystemStreamLog());

    private static List<String> names(Stream<File> files) {
        return files.map(File::getName).collect(Collectors.toList());
    }

    private void write(String name) throws IOException {
        Path file = folder.resolve(name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, "RETURN 1;\n");
    }

    @Test
    void readerSplitsOnSemicolonAtLineEndAndDropsBlankStatements() throws IOException {
        Path file = folder.resolve("script.cypher");
        // Covers a CRLF line end, a semicolon inside a string, a blank line, a lone semicolon and
        // a last statement with no semicolon.
        Files.writeString(file, "CREATE (:A);\r\nRETURN 'x;y';\n  \n;\nRETURN 1");

        List<String> statements = new CypherFileReader(new SystemStreamLog())
                .readFile(file.toString())
                .collect(Collectors.toList());

        // The semicolon in 'x;y' is not at a line end, so it does not split. The blank statement
        // and the lone semicolon are dropped, and the unterminated last line still counts.
        assertEquals(List.of("CREATE (:A)", "RETURN 'x;y'", "RETURN 1"), statements);
    }

    @Test
    void loaderListsSubFolderFilesFirstAndPicksTestsBySuffix() throws IOException {
        write("main/root.cypher");
        write("main/sub/deeper/leaf.cypher");
        write("main/sub/middle.cypher");
        write("main/notes.txt");
        write("tests/a-test.cypher");
        write("tests/b-it.cypher");

        // Deepest subfolder first, then the middle folder, then root. notes.txt is left out
        // because it is not a cypher file.
        assertEquals(List.of("leaf.cypher", "middle.cypher", "root.cypher"),
                names(loader.loadCypherScripts(folder.resolve("main").toString())));
        // Test and integration-test files are told apart by their -test and -it suffixes. The
        // search starts at the temp root, and the main folder's files match neither.
        assertEquals(List.of("a-test.cypher"), names(loader.loadCypherTestScripts(folder.toString())));
        assertEquals(List.of("b-it.cypher"), names(loader.loadCypherIntegrationTestScripts(folder.toString())));
        // A folder that does not exist yields an empty list rather than an error.
        assertEquals(List.of(), names(loader.loadCypherTestScripts(folder.resolve("missing").toString())));
    }
}
