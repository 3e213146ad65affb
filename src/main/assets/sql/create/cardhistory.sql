CREATE TABLE card_name (
  id TEXT PRIMARY KEY,
  signature TEXT,
  type TEXT,
  subtype TEXT,
  name TEXT,
  info1 TEXT,
  info2 TEXT,
  info3 TEXT
)
/
CREATE TABLE card_history (
  id TEXT PRIMARY KEY,
  signature TEXT,
  msg TEXT,
  data TEXT
)
/
CREATE INDEX card_history_signature ON card_history (signature)
