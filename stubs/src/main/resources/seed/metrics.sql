-- Seed part of the instance viewers: what the metrics engine's queries, the older viewers and the reports they drill
-- to read. Counters and per-second rates move with the seconds since the instance started (STANDIN_UPTIME): each
-- statistic of STANDIN_RATES has a mean rate and the period of its swing; a counter only grows.
ALTER TABLE V$DATABASE ADD COLUMN PLATFORM_NAME VARCHAR2(101) DEFAULT 'Linux x86 64-bit';

CREATE TABLE V$VERSION (BANNER VARCHAR2(80), CON_ID NUMBER);
INSERT INTO V$VERSION SELECT 'Oracle Database ' || REGEXP_SUBSTR(VERSION, '^[0-9]+') || 'c Enterprise Edition Release '
  || VERSION || ' - Production', 0 FROM V$INSTANCE;

CREATE TABLE V$OSSTAT (STAT_NAME VARCHAR2(64), VALUE NUMBER, CON_ID NUMBER);
INSERT INTO V$OSSTAT VALUES ('NUM_CPUS', 8, 0), ('NUM_CPU_CORES', 4, 0), ('PHYSICAL_MEMORY_BYTES', 17179869184, 0);

CREATE TABLE IF NOT EXISTS V$SESSION (SID NUMBER, SERIAL# NUMBER, USERNAME VARCHAR2(128), STATUS VARCHAR2(8),
  TYPE VARCHAR2(10), BLOCKING_SESSION NUMBER, PROGRAM VARCHAR2(48), LAST_CALL_ET NUMBER);
INSERT INTO V$SESSION (SID, SERIAL#, USERNAME, STATUS, TYPE, BLOCKING_SESSION, PROGRAM, LAST_CALL_ET) VALUES
  (1, 1, NULL, 'ACTIVE', 'BACKGROUND', NULL, 'oracle (PMON)', 172800), (2, 1, NULL, 'ACTIVE', 'BACKGROUND', NULL, 'oracle (DBW0)', 172800),
  (3, 1, NULL, 'ACTIVE', 'BACKGROUND', NULL, 'oracle (LGWR)', 172800), (4, 1, NULL, 'ACTIVE', 'BACKGROUND', NULL, 'oracle (SMON)', 172800),
  (21, 4711, 'SYS', 'ACTIVE', 'USER', NULL, 'SQL Developer', 0), (22, 301, 'HR', 'INACTIVE', 'USER', NULL, 'JDBC Thin Client', 640),
  (23, 87, 'HR', 'ACTIVE', 'USER', NULL, 'JDBC Thin Client', 3), (24, 1502, 'APP', 'ACTIVE', 'USER', 23, 'JDBC Thin Client', 41),
  (25, 9, 'APP', 'INACTIVE', 'USER', NULL, 'sqlplus', 1200), (26, 77, 'SCOTT', 'INACTIVE', 'USER', NULL, 'sqlplus', 86);

CREATE TABLE V$PROCESS (PID NUMBER, PNAME VARCHAR2(5), PROGRAM VARCHAR2(48), BACKGROUND VARCHAR2(1),
  PGA_USED_MEM NUMBER, PGA_ALLOC_MEM NUMBER);
INSERT INTO V$PROCESS VALUES (2, 'PMON', 'oracle (PMON)', '1', 1900000, 2400000), (3, 'DBW0', 'oracle (DBW0)', '1', 4100000, 6300000),
  (4, 'LGWR', 'oracle (LGWR)', '1', 5200000, 7900000), (5, 'SMON', 'oracle (SMON)', '1', 2000000, 3100000),
  (6, 'D000', 'oracle (D000)', NULL, 1200000, 1800000), (7, 'S000', 'oracle (S000)', NULL, 1300000, 2000000),
  (8, 'J000', 'oracle (J000)', NULL, 2500000, 3500000), (9, 'J001', 'oracle (J001)', NULL, 2400000, 3400000),
  (10, 'P000', 'oracle (P000)', NULL, 3100000, 4800000), (11, 'P001', 'oracle (P001)', NULL, 1100000, 1900000),
  (31, NULL, 'oracle@localhost', NULL, 6300000, 9100000), (32, NULL, 'oracle@localhost', NULL, 3900000, 6000000),
  (33, NULL, 'oracle@localhost', NULL, 4400000, 5200000), (34, NULL, 'oracle@localhost', NULL, 2100000, 3000000),
  (35, NULL, 'oracle@localhost', NULL, 2200000, 3300000), (36, NULL, 'oracle@localhost', NULL, 2050000, 3100000);
CREATE TABLE V$PX_PROCESS (SERVER_NAME VARCHAR2(4), STATUS VARCHAR2(9), PID NUMBER);
INSERT INTO V$PX_PROCESS VALUES ('P000', 'IN USE', 10), ('P001', 'AVAILABLE', 11);

CREATE TABLE V$SGAINFO (NAME VARCHAR2(32), BYTES NUMBER, RESIZEABLE VARCHAR2(3));
INSERT INTO V$SGAINFO VALUES ('Fixed SGA Size', 8904768, 'No'), ('Redo Buffers', 7634944, 'No'),
  ('Buffer Cache Size', 1073741824, 'Yes'), ('Shared Pool Size', 436207616, 'Yes'), ('Large Pool Size', 16777216, 'Yes'),
  ('Java Pool Size', 16777216, 'Yes'), ('Streams Pool Size', 0, 'Yes'), ('Granule Size', 16777216, 'No'),
  ('Maximum SGA Size', 1610612736, 'No'), ('Free SGA Memory Available', 50331648, NULL);
CREATE TABLE V$SGASTAT (POOL VARCHAR2(12), NAME VARCHAR2(26), BYTES NUMBER);
INSERT INTO V$SGASTAT VALUES ('shared pool', 'dictionary cache', 14680064), ('shared pool', 'free memory', 61865984),
  ('shared pool', 'SQLA', 96468992), (NULL, 'buffer_cache', 1073741824), (NULL, 'log_buffer', 7634944);
CREATE TABLE V$PGASTAT (NAME VARCHAR2(64), VALUE NUMBER, UNIT VARCHAR2(12));
INSERT INTO V$PGASTAT VALUES ('aggregate PGA target parameter', 536870912, 'bytes'),
  ('aggregate PGA auto target', 398458880, 'bytes'), ('total PGA inuse', 175112192, 'bytes'),
  ('total PGA allocated', 232783872, 'bytes'), ('total freeable PGA memory', 31457280, 'bytes'),
  ('total PGA used for auto workareas', 12582912, 'bytes'), ('cache hit percentage', 98.7, 'percent');
CREATE TABLE V$ROWCACHE (CACHE# NUMBER, PARAMETER VARCHAR2(32), GETS NUMBER, GETMISSES NUMBER);
INSERT INTO V$ROWCACHE VALUES (0, 'dc_tablespaces', 1840311, 36), (2, 'dc_segments', 3920144, 21450),
  (8, 'dc_objects', 9134671, 40117), (10, 'dc_users', 12880413, 914), (16, 'dc_histogram_defs', 6212049, 88412);

-- Log switches: the sequence and start time of each log of the thread.
CREATE TABLE V$LOG_HISTORY (RECID NUMBER, THREAD# NUMBER, SEQUENCE# NUMBER, FIRST_CHANGE# NUMBER, FIRST_TIME DATE);
INSERT INTO V$LOG_HISTORY SELECT X, 1, 29 + X, 2100000 + X * 25000, SYSDATE - 2 + (X * 3.5 + MOD(X, 3)) / 24.0
  FROM SYSTEM_RANGE(1, 13);

CREATE VIEW STANDIN_UPTIME AS SELECT DATEDIFF(SECOND, STARTUP_TIME, LOCALTIMESTAMP) S FROM V$INSTANCE;
CREATE TABLE STANDIN_RATES (VIEW_NAME VARCHAR2(30), ID NUMBER, NAME VARCHAR2(64), RATE NUMBER, PERIOD NUMBER);
INSERT INTO STANDIN_RATES VALUES ('V$SYSSTAT', 1, 'bytes received via SQL*Net from client', 58000, 9),
  ('V$SYSSTAT', 2, 'bytes sent via SQL*Net to client', 212000, 13), ('V$SYSSTAT', 3, 'redo blocks written', 96, 7),
  ('V$SYSSTAT', 4, 'redo size', 47000, 7), ('V$SYSSTAT', 5, 'physical read total bytes', 6300000, 11),
  ('V$SYSSTAT', 6, 'physical write total bytes', 1900000, 17), ('V$SYSSTAT', 7, 'execute count', 420, 5),
  ('V$SYSMETRIC', 2057, 'Database CPU Time Ratio', 62, 23), ('V$SYSMETRIC', 2106, 'SQL Service Response Time', 0.12, 19),
  ('V$SYSMETRIC', 2016, 'DB Block Changes Per Sec', 780, 11), ('V$SYSMETRIC', 2030, 'Logical Reads Per Sec', 15400, 13),
  ('V$SYSMETRIC', 2003, 'Redo Generated Per Sec', 47000, 7), ('V$SYSMETRIC', 2004, 'Physical Reads Per Sec', 770, 11),
  ('V$SYSMETRIC', 2006, 'Physical Writes Per Sec', 230, 17), ('V$SYSMETRIC', 2121, 'Executions Per Sec', 420, 5),
  ('V$SYSMETRIC', 2046, 'Total Parse Count Per Sec', 96, 9), ('V$SYSMETRIC', 2040, 'Open Cursors Per Sec', 37, 8),
  ('V$SYSMETRIC', 2022, 'User Commits Per Sec', 14, 6),
  ('WAIT', 8, 'User I/O', 38, 12), ('WAIT', 9, 'System I/O', 21, 9), ('WAIT', 5, 'Commit', 7, 6),
  ('WAIT', 4, 'Concurrency', 5, 14), ('WAIT', 7, 'Network', 3, 8), ('WAIT', 1, 'Application', 2, 21), ('WAIT', 0, 'Other', 4, 10);
CREATE VIEW V$SYSSTAT AS SELECT R.ID STATISTIC#, R.NAME, FLOOR(R.RATE * (U.S + R.PERIOD / 2 * SIN(U.S / R.PERIOD))) VALUE
  FROM STANDIN_RATES R, STANDIN_UPTIME U WHERE R.VIEW_NAME = 'V$SYSSTAT';
CREATE VIEW V$SYSMETRIC AS SELECT R.ID METRIC_ID, R.NAME METRIC_NAME, 2 GROUP_ID,
  ROUND(R.RATE * (1 + 0.3 * SIN(U.S / R.PERIOD)), 3) VALUE FROM STANDIN_RATES R, STANDIN_UPTIME U WHERE R.VIEW_NAME = 'V$SYSMETRIC';
CREATE VIEW V$SYSTEM_WAIT_CLASS AS SELECT R.ID WAIT_CLASS#, R.NAME WAIT_CLASS,
  FLOOR(R.RATE * (U.S + R.PERIOD / 2 * SIN(U.S / R.PERIOD))) TIME_WAITED FROM STANDIN_RATES R, STANDIN_UPTIME U WHERE R.VIEW_NAME = 'WAIT'
  UNION ALL SELECT 6, 'Idle', 100 * U.S FROM STANDIN_UPTIME U;
-- TIME_WAITED: centiseconds waited a second in the last minute.
CREATE VIEW V$WAITCLASSMETRIC AS SELECT R.ID WAIT_CLASS#, ROUND(R.RATE * (1 + 0.5 * SIN(U.S / R.PERIOD)), 2) TIME_WAITED
  FROM STANDIN_RATES R, STANDIN_UPTIME U WHERE R.VIEW_NAME = 'WAIT';
