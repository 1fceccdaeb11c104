/*
 * Mutable holder for the values read from one template header, filled in field by field by the
 * parser and read back when it builds the APOC call.
 */
package ken.cypher.graph.cypherscript;

import java.util.List;

public class CypherTemplateToken {
    public String statement;
    public String name;
    public String description = "";
    public String mode = "read";
    public List<List<String>> inputs = null; //List<[input name,input type, input default]>
    public String functionReturn = "";
    public boolean singleRow = false;
    public List<List<String>> outputs = null; //List<[field, field type]>
}
