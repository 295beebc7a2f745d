-- LostSummary: the waveform rows whose gaps it reports; only the columns it reads.
CREATE DATABASE IF NOT EXISTS lostsummary;
CREATE TABLE IF NOT EXISTS lostsummary.waveform (
  net CHAR(2), sta VARCHAR(5), loc_id CHAR(2), chan CHAR(3), srate DOUBLE, nsamples INT,
  start_time DATETIME, start_time_ns INT, end_time DATETIME, end_time_ns INT);
