package ken.cypher.graph.cypherfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.maven.plugin.logging.Log;

/**
 * {@code CypherFileReader}
 * <p>
 * Read cypher file by scanning delimiter character mapped by regular expression.
 * <p>
 * Read cypher file and stream cypher statements.
 */
public class CypherFileReader {
    private final Log log;

    public CypherFileReader(Log log) {
        this.log = log;
    }

    /**
     * Read file and split it into cypher statements.
     *
     * @param filePath path of the cypher file
     * @return statements as stream
     */
    public Stream<String> readFile(String filePath) {
        // Statements end at a semicolon followed by a line break; a semicolon inside a line does
        // not split.
        // The whole file is read before returning, so the reader is closed here.
        try (var reader = Files.newBufferedReader(Paths.get(filePath));
                var scanner = new Scanner(reader)) {

            scanner.useDelimiter(";\r?\n");

            return StreamSupport.stream(Spliterators.spliteratorUnknownSize(scanner, Spliterator.NONNULL), false)
                    // drop blank statements
                    .filter(line -> !line.trim()
                            .isEmpty())
                    .collect(Collectors.toList())
                    .stream();
        } catch (IOException e) {
            // A missing or unreadable file is logged and yields no statements.
            log.error(e.getMessage());
            return Stream.empty();
        }
    }
}
