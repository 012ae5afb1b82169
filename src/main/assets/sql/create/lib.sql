CREATE TABLE push (
    id INTEGER PRIMARY KEY,
    push_id TEXT DEFAULT '',
    push_type TEXT DEFAULT '',
    message TEXT DEFAULT '',
    category TEXT DEFAULT '',
    headline TEXT DEFAULT '',
    detail TEXT DEFAULT '',
    detail_en TEXT DEFAULT '',
    url TEXT DEFAULT '',
    url2 TEXT DEFAULT '',
    publisher TEXT DEFAULT '',
    report_time TEXT DEFAULT '',
    is_acquired TEXT DEFAULT 'false',
    last_update INTEGER DEFAULT 0
);

CREATE TABLE event (
    id INTEGER PRIMARY KEY,
    event_type TEXT DEFAULT '',
    title TEXT DEFAULT '',
    detail TEXT DEFAULT '',
    latitude REAL,
    longitude REAL,
    network TEXT DEFAULT '',
    last_update INTEGER DEFAULT 0
);

CREATE TABLE volcano (
    volcano_id INTEGER PRIMARY KEY,
    is_selected TEXT DEFAULT 'false'
);
