MATCH (p:Person) WITH count(p) AS people
CALL apoc.util.validate(people <> 3, 'expected 3 people, found %d', [people])
RETURN people;
WITH custom.example.age('Ada', 1852) AS age
CALL apoc.util.validate(age <> 37, 'expected age 37, found %d', [age])
RETURN age;
