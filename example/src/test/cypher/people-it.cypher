MERGE (p:Person {name: 'Ada'}) SET p.born = 1815;
MATCH (p:Person {name: 'Ada'}) WITH count(p) AS people
CALL apoc.util.validate(people <> 1, 'expected 1 Ada, found %d', [people])
RETURN people;
