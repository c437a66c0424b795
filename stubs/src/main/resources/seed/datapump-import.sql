-- Data Pump import: the tables of the current user (the scan of the dump files checks that its master table's name
-- is free).
CREATE VIEW USER_TABLES AS SELECT TABLE_NAME, TABLESPACE_NAME FROM DBA_TABLES WHERE OWNER = USER;
