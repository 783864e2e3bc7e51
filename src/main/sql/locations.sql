-- Source of src/main/assets/locations.jet (the locations database that DatabaseHelper copies on first start).
-- Build: rm -f src/main/assets/locations.jet && sqlite3 src/main/assets/locations.jet < src/main/sql/locations.sql
-- zip is text so leading zeros stay; offset is the standard UTC offset in hours (the widget parses it as an int),
-- timezone the zone's id (as the feeds give it);
-- DST is 'true'/'false'; station is the push topic / station code of the market (see amazon.AmazonClient.STATIONS).
-- user_version stays 0, so SQLiteOpenHelper.onCreate adds user_locations.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE zipcode (zip TEXT NOT NULL, city TEXT, state TEXT, latitude REAL, longitude REAL,
    "offset" INTEGER, timezone TEXT, DST TEXT, station TEXT);
CREATE INDEX zipcode_zip ON zipcode (zip);
CREATE INDEX zipcode_city ON zipcode (city, state);
CREATE TABLE webcams (camname TEXT, url TEXT, station TEXT);
INSERT INTO zipcode VALUES
('75201','Dallas','TX',32.7876,-96.7994,-6,'America/Chicago','true','WFAA'),
('75202','Dallas','TX',32.7782,-96.8053,-6,'America/Chicago','true','WFAA'),
('75204','Dallas','TX',32.8038,-96.7851,-6,'America/Chicago','true','WFAA'),
('75205','Dallas','TX',32.8361,-96.7963,-6,'America/Chicago','true','WFAA'),
('75206','Dallas','TX',32.8309,-96.7690,-6,'America/Chicago','true','WFAA'),
('75214','Dallas','TX',32.8248,-96.7498,-6,'America/Chicago','true','WFAA'),
('75219','Dallas','TX',32.8131,-96.8148,-6,'America/Chicago','true','WFAA'),
('75225','Dallas','TX',32.8627,-96.7910,-6,'America/Chicago','true','WFAA'),
('77002','Houston','TX',29.7560,-95.3653,-6,'America/Chicago','true','KHOU'),
('77004','Houston','TX',29.7246,-95.3631,-6,'America/Chicago','true','KHOU'),
('77006','Houston','TX',29.7407,-95.3919,-6,'America/Chicago','true','KHOU'),
('78701','Austin','TX',30.2713,-97.7426,-6,'America/Chicago','true','KVUE'),
('78704','Austin','TX',30.2428,-97.7658,-6,'America/Chicago','true','KVUE'),
('30303','Atlanta','GA',33.7529,-84.3925,-5,'America/New_York','true','atlantaga'),
('30305','Atlanta','GA',33.8321,-84.3851,-5,'America/New_York','true','atlantaga'),
('30308','Atlanta','GA',33.7717,-84.3757,-5,'America/New_York','true','atlantaga'),
('30309','Atlanta','GA',33.7984,-84.3883,-5,'America/New_York','true','atlantaga'),
('02108','Boston','MA',42.3576,-71.0684,-5,'America/New_York','true','bostonma'),
('02109','Boston','MA',42.3601,-71.0545,-5,'America/New_York','true','bostonma'),
('02110','Boston','MA',42.3572,-71.0514,-5,'America/New_York','true','bostonma'),
('02116','Boston','MA',42.3496,-71.0765,-5,'America/New_York','true','bostonma'),
('06103','Hartford','CT',41.7670,-72.6730,-5,'America/New_York','true','hartfordct'),
('06105','Hartford','CT',41.7691,-72.7010,-5,'America/New_York','true','hartfordct'),
('06106','Hartford','CT',41.7479,-72.6950,-5,'America/New_York','true','hartfordct'),
('28202','Charlotte','NC',35.2286,-80.8420,-5,'America/New_York','true','WCNC'),
('40202','Louisville','KY',38.2527,-85.7515,-5,'America/Kentucky/Louisville','true','WHAS'),
('70112','New Orleans','LA',29.9569,-90.0770,-6,'America/Chicago','true','WWL'),
('70130','New Orleans','LA',29.9430,-90.0705,-6,'America/Chicago','true','WWL'),
('63101','Saint Louis','MO',38.6315,-90.1925,-6,'America/Chicago','true','KSDK'),
('63102','Saint Louis','MO',38.6354,-90.1865,-6,'America/Chicago','true','KSDK'),
('85003','Phoenix','AZ',33.4510,-112.0784,-7,'America/Phoenix','false','AZFamily'),
('85004','Phoenix','AZ',33.4514,-112.0700,-7,'America/Phoenix','false','AZFamily'),
('98101','Seattle','WA',47.6114,-122.3305,-8,'America/Los_Angeles','true','KING5'),
('98104','Seattle','WA',47.6030,-122.3260,-8,'America/Los_Angeles','true','KING5'),
('98109','Seattle','WA',47.6302,-122.3440,-8,'America/Los_Angeles','true','KING5'),
('97201','Portland','OR',45.5076,-122.6900,-8,'America/Los_Angeles','true','KGW'),
('97205','Portland','OR',45.5208,-122.6890,-8,'America/Los_Angeles','true','KGW');
