/*
@name example.age
@description Age of a person in a given year
@input name, STRING
@input year, INTEGER
@return INTEGER
@forceSingle true
*/
MATCH (p:Person {name: $name}) RETURN $year - p.born AS age;
