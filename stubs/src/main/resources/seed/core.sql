-- Seed rows of the Manage Database, parameters and sqldev.dbanav URL jobs.
-- The instance: whether it admits every user or only DBAs (STARTUP RESTRICT); STATUS is its state (InstanceState).
ALTER TABLE V$INSTANCE ADD COLUMN LOGINS VARCHAR2(10) DEFAULT 'ALLOWED';

-- The users' passwords, which a logon must give (here in plain text); users with none here need none.
CREATE TABLE USER$ (NAME VARCHAR2(128), PASSWORD VARCHAR2(128));
INSERT INTO USER$ VALUES ('SYS', 'oracle'), ('SYSTEM', 'oracle');

-- The SYS view of V$PARAMETER, which the parameter update reads.
CREATE SCHEMA IF NOT EXISTS SYS;
CREATE VIEW SYS.V_$PARAMETER AS SELECT * FROM V$PARAMETER;

-- Stored PL/SQL source, one row a line (each line ends with a line feed).
CREATE TABLE IF NOT EXISTS DBA_SOURCE (OWNER VARCHAR2(128), NAME VARCHAR2(128), TYPE VARCHAR2(12), LINE NUMBER, TEXT VARCHAR2(4000),
  ORIGIN_CON_ID NUMBER);
INSERT INTO DBA_SOURCE (OWNER, NAME, TYPE, LINE, TEXT, ORIGIN_CON_ID) VALUES
  ('HR', 'ADD_JOB_HISTORY', 'PROCEDURE', 1, 'PROCEDURE add_job_history' || CHAR(10), 0),
  ('HR', 'ADD_JOB_HISTORY', 'PROCEDURE', 2, '  (  p_emp_id          job_history.employee_id%type' || CHAR(10), 0),
  ('HR', 'ADD_JOB_HISTORY', 'PROCEDURE', 3, '   , p_start_date      job_history.start_date%type' || CHAR(10), 0),
  ('HR', 'ADD_JOB_HISTORY', 'PROCEDURE', 4, '   , p_end_date        job_history.end_date%type' || CHAR(10), 0),
  ('HR', 'ADD_JOB_HISTORY', 'PROCEDURE', 5, '   , p_job_id          job_history.job_id%type' || CHAR(10), 0),
  ('HR', 'ADD_JOB_HISTORY', 'PROCEDURE', 6, '   , p_department_id   job_history.department_id%type)' || CHAR(10), 0),
  ('HR', 'ADD_JOB_HISTORY', 'PROCEDURE', 7, 'IS' || CHAR(10), 0),
  ('HR', 'ADD_JOB_HISTORY', 'PROCEDURE', 8, 'BEGIN' || CHAR(10), 0),
  ('HR', 'ADD_JOB_HISTORY', 'PROCEDURE', 9, '  INSERT INTO job_history (employee_id, start_date, end_date, job_id, department_id)' || CHAR(10), 0),
  ('HR', 'ADD_JOB_HISTORY', 'PROCEDURE', 10, '    VALUES(p_emp_id, p_start_date, p_end_date, p_job_id, p_department_id);' || CHAR(10), 0),
  ('HR', 'ADD_JOB_HISTORY', 'PROCEDURE', 11, 'END add_job_history;' || CHAR(10), 0),
  ('HR', 'EMP_PKG', 'PACKAGE', 1, 'PACKAGE emp_pkg AS' || CHAR(10), 0),
  ('HR', 'EMP_PKG', 'PACKAGE', 2, '  FUNCTION salary_of(p_emp_id NUMBER) RETURN NUMBER;' || CHAR(10), 0),
  ('HR', 'EMP_PKG', 'PACKAGE', 3, 'END emp_pkg;' || CHAR(10), 0),
  ('HR', 'EMP_PKG', 'PACKAGE BODY', 1, 'PACKAGE BODY emp_pkg AS' || CHAR(10), 0),
  ('HR', 'EMP_PKG', 'PACKAGE BODY', 2, '  FUNCTION salary_of(p_emp_id NUMBER) RETURN NUMBER IS' || CHAR(10), 0),
  ('HR', 'EMP_PKG', 'PACKAGE BODY', 3, '    s NUMBER;' || CHAR(10), 0),
  ('HR', 'EMP_PKG', 'PACKAGE BODY', 4, '  BEGIN' || CHAR(10), 0),
  ('HR', 'EMP_PKG', 'PACKAGE BODY', 5, '    SELECT salary INTO s FROM employees WHERE employee_id = p_emp_id;' || CHAR(10), 0),
  ('HR', 'EMP_PKG', 'PACKAGE BODY', 6, '    RETURN s;' || CHAR(10), 0),
  ('HR', 'EMP_PKG', 'PACKAGE BODY', 7, '  END salary_of;' || CHAR(10), 0),
  ('HR', 'EMP_PKG', 'PACKAGE BODY', 8, 'END emp_pkg;' || CHAR(10), 0);

-- Real-time SQL monitoring and Data Pump jobs (the DBA tree's drill targets).
CREATE TABLE IF NOT EXISTS V$SQL_MONITOR (SQL_ID VARCHAR2(13), STATUS VARCHAR2(19), USERNAME VARCHAR2(128),
  SQL_EXEC_START DATE, ELAPSED_TIME NUMBER, SQL_TEXT VARCHAR2(2000));
INSERT INTO V$SQL_MONITOR (SQL_ID, STATUS, USERNAME, SQL_EXEC_START, ELAPSED_TIME, SQL_TEXT) VALUES
  ('7h35uxf5uhmm1', 'EXECUTING', 'HR', SYSDATE - 1 / 1440, 61000000, 'select * from employees e, departments d where e.department_id = d.department_id'),
  ('0w2qpuc6u2zsp', 'DONE', 'SYS', SYSDATE - 1 / 24, 8200000, 'begin dbms_stats.gather_schema_stats(''HR''); end;');
CREATE TABLE IF NOT EXISTS DBA_DATAPUMP_JOBS (OWNER_NAME VARCHAR2(128), JOB_NAME VARCHAR2(128), OPERATION VARCHAR2(128),
  JOB_MODE VARCHAR2(128), STATE VARCHAR2(30), DEGREE NUMBER, ATTACHED_SESSIONS NUMBER, DATAPUMP_SESSIONS NUMBER);
INSERT INTO DBA_DATAPUMP_JOBS (OWNER_NAME, JOB_NAME, OPERATION, JOB_MODE, STATE, DEGREE, ATTACHED_SESSIONS, DATAPUMP_SESSIONS)
  VALUES ('HR', 'SYS_EXPORT_SCHEMA_01', 'EXPORT', 'SCHEMA', 'EXECUTING', 1, 1, 2),
  ('SYSTEM', 'IMPORT_HR', 'IMPORT', 'SCHEMA', 'NOT RUNNING', 1, 0, 0);
