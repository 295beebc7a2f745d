-- RTS waveform database: station metadata (Xml2Mysql), waveform blocks and events (DatabaseEvtData).
CREATE TABLE IF NOT EXISTS station (
  net VARCHAR(8) NOT NULL, sta VARCHAR(8) NOT NULL, ordr INT, lat DOUBLE, lon DOUBLE, elev DOUBLE,
  coordsys VARCHAR(16), type VARCHAR(16), num_chan INT, sta_name VARCHAR(64),
  start_time DATETIME NULL, end_time DATETIME NULL, description VARCHAR(255),
  PRIMARY KEY (net, sta));
CREATE TABLE IF NOT EXISTS channel (
  net VARCHAR(8) NOT NULL, sta VARCHAR(8) NOT NULL, loc_id VARCHAR(4) NOT NULL, chan VARCHAR(8) NOT NULL,
  data_type VARCHAR(32) NOT NULL, serial INT NOT NULL, value1 VARCHAR(64), value2 VARCHAR(64),
  start_time DATETIME NULL, end_time DATETIME NULL,
  PRIMARY KEY (net, sta, loc_id, chan, data_type, serial));
-- Display order of the components within a station.
CREATE TABLE IF NOT EXISTS chanmap (chan VARCHAR(8) NOT NULL PRIMARY KEY, ordr INT);
INSERT IGNORE INTO chanmap (chan, ordr) VALUES
  ('BHZ',1),('BHN',2),('BHE',3),('SHZ',4),('SHN',5),('SHE',6),('HHZ',7),('HHN',8),('HHE',9),
  ('EHZ',10),('EHN',11),('EHE',12),('LHZ',13),('LHN',14),('LHE',15);
-- One miniSEED record per row.
CREATE TABLE IF NOT EXISTS waveform (
  id INT AUTO_INCREMENT PRIMARY KEY, event_id VARCHAR(32),
  net VARCHAR(8), sta VARCHAR(8), loc_id VARCHAR(4), chan VARCHAR(8),
  start_time DATETIME, start_time_ns INT, end_time DATETIME, end_time_ns INT, srate DOUBLE,
  waveform BLOB, KEY (event_id), KEY (start_time));
CREATE TABLE IF NOT EXISTS eventinf (
  event_id VARCHAR(32) NOT NULL PRIMARY KEY, start_time DATETIME, end_time DATETIME);
