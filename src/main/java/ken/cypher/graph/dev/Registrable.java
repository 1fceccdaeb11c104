/*
 * Target for directories found during a tree walk, which may fail with an IOException.
 */
package ken.cypher.graph.dev;

import java.io.IOException;
import java.nio.file.Path;

public interface Registrable {

    void register(Path dir) throws IOException;
}
