LOAD CSV WITH HEADERS FROM 'file:///main/people.csv' AS row
MERGE (p:Person {name: row.name})
SET p.born = toInteger(row.born);
