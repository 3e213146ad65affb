DROP INDEX IF EXISTS card_history_signature
/
DROP TABLE IF EXISTS card_history
/
DROP TABLE IF EXISTS card_name
