CREATE TABLE drills (
    id INTEGER PRIMARY KEY,
    name TEXT DEFAULT '',
    datatype TEXT DEFAULT '',
    distance INTEGER DEFAULT 0,
    totaltime INTEGER DEFAULT 0,
    time TEXT DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE locations (
    id INTEGER PRIMARY KEY,
    drill_id INTEGER,
    latitude REAL,
    longitude REAL,
    altitude REAL,
    speed REAL,
    accuracy REAL,
    utctime INTEGER,
    time TEXT DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE memos (
    id INTEGER PRIMARY KEY,
    memo TEXT,
    time TEXT DEFAULT CURRENT_TIMESTAMP,
    picture TEXT,
    latitude REAL,
    longitude REAL
);

CREATE TABLE presets (
    id INTEGER PRIMARY KEY,
    name TEXT,
    time TEXT DEFAULT CURRENT_TIMESTAMP,
    lat REAL,
    lng REAL
);
