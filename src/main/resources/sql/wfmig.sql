-- rts.WaveformMig: copies waveform rows from the old database's Waveform_con_old (srcPool) into the new
-- database's Waveform_con (dstPool); only the columns WaveformMig reads and writes.
CREATE DATABASE IF NOT EXISTS wfmig_old DEFAULT CHARACTER SET utf8;
CREATE TABLE IF NOT EXISTS wfmig_old.Waveform_con_old (
  id BIGINT NOT NULL PRIMARY KEY, Net_code VARCHAR(2), Sta_code VARCHAR(5), Loc_id VARCHAR(2), Chn_code VARCHAR(3),
  Serial_number INT NOT NULL, Start_time DATETIME NOT NULL, Start_time_frac INT NOT NULL,
  End_time DATETIME NOT NULL, End_time_frac INT NOT NULL, nsamples INT NOT NULL, Samp_rate FLOAT NOT NULL,
  Encode_format INT NOT NULL, Active_flag INT NOT NULL, Word_order INT NOT NULL, Rec_lenth INT NOT NULL,
  waveform LONGBLOB, Event_id VARCHAR(40),
  KEY (Start_time, Start_time_frac));
CREATE DATABASE IF NOT EXISTS wfmig_new DEFAULT CHARACTER SET utf8;
CREATE TABLE IF NOT EXISTS wfmig_new.Waveform_con (
  id BIGINT NOT NULL PRIMARY KEY, Net_code VARCHAR(2), Sta_code VARCHAR(5), Loc_id VARCHAR(2), Chn_code VARCHAR(3),
  Serial_number INT NOT NULL, Start_time DATETIME NOT NULL, Start_time_frac INT NOT NULL,
  End_time DATETIME NOT NULL, End_time_frac INT NOT NULL, nsamples INT NOT NULL, Samp_rate FLOAT NOT NULL,
  Encode_format INT NOT NULL, Active_flag INT NOT NULL, Word_order INT NOT NULL, Rec_lenth INT NOT NULL,
  waveform LONGBLOB, Channel_id BIGINT NULL, Event_id VARCHAR(40), Chunk_size INT, day_of_year INT, cl_hash INT,
  KEY (Start_time, Start_time_frac), KEY (cl_hash, day_of_year));
