-- Tables of the SMS daemon com.alteto.meip2 (layout of db/SmDatabase: its INSERTs give no column list,
-- so the column order matters). dfsdl: to be sent, yfsdl: sent, jsdl: received, jsdl2: handled received,
-- receivefailed: failed sends fetched from the platform. jsdl.eid holds "eid" or "eid|ecode".
-- Run as: mysql meip2 < src/main/resources/sql/meip2.sql
CREATE TABLE IF NOT EXISTS dfsdl (
  id INT NOT NULL,
  mobile VARCHAR(32),
  content VARCHAR(1000),
  deadtime DATETIME,
  status INT,
  eid VARCHAR(64),
  userid VARCHAR(64),
  password VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS yfsdl (
  id INT NOT NULL,
  mobile VARCHAR(32),
  content VARCHAR(1000),
  sendtime DATETIME,
  status INT,
  eid VARCHAR(64),
  userid VARCHAR(64),
  password VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS jsdl (
  id INT NOT NULL,
  mobile VARCHAR(32),
  content VARCHAR(1000),
  recetime DATETIME,
  status INT,
  eid VARCHAR(64),
  userid VARCHAR(64),
  password VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS jsdl2 (
  id INT NOT NULL,
  mobile VARCHAR(32),
  content VARCHAR(1000),
  recetime DATETIME,
  status INT,
  eid VARCHAR(64),
  userid VARCHAR(64),
  password VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS receivefailed (
  mobile VARCHAR(32),
  content VARCHAR(1000),
  sendtime VARCHAR(32),
  state INT,
  remark VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;
