/*
 * Parses one reply from the control connection into a three-character return code and the full
 * message text, then classifies it by the code's digits. The constructor reads through
 * setMessage2, which joins physical lines into one logical line by the reader's terminator. It
 * turns end of stream, or a reply shorter than three characters, into EOFException. The first
 * digit gives the kind of reply and the second its subject, tested by the isRegarding methods.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.liss.port.BufferedReader0;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;

import org.apache.log4j.Logger;

public class Edas24ControlResponse {
  static transient Logger logger =
      Logger.getLogger(Edas24ControlResponse.class);


  public static final char REPLY_POSITIVE = '1';
  public static final char REPLY_NEGATIVE = '2';
  public static final char REPLY_CLOSE = '3';
  /**
   * Several pairs share a character (connection '0', stream '1', packet '2'), so their
   * isRegardingPositive and isRegardingNegative methods return the same result; isPositiveReply or
   * isNegativeReply tells such replies apart.
   */
  public static final char REGARDING_POSITIVE_CONNECTION = '0';
  public static final char REGARDING_NEGATIVE_CONNECTION = '0';
  public static final char REGARDING_POSITIVE_STREAM = '1';
  public static final char REGARDING_NEGATIVE_STREAM = '1';
  public static final char REGARDING_POSITIVE_PACKET = '2';
  public static final char REGARDING_NEGATIVE_PACKET = '2';
  public static final char REGARDING_POSITIVE_EVENT_INFO = '3';
  /**
   * Event info and event waveform use separate characters for positive and negative, while syntax
   * and data link have only negative forms.
   */
  public static final char REGARDING_NEGATIVE_EVENT_INFO = '5';
  public static final char REGARDING_POSITIVE_EVENT_WAVEFORM = '4';
  public static final char REGARDING_NEGATIVE_EVENT_WAVEFORM = '6';
  public static final char REGARDING_NEGATIVE_SYNTAX = '8';
  public static final char REGARDING_NEGATIVE_DATA_LINK = '9';

  private String message;
  private String returnCode;

  /**
   * Reading happens at construction, so each new instance consumes one reply from the stream, and
   * its EOFException reaches the caller.
   */
  protected Edas24ControlResponse(BufferedReader0 in)  throws IOException{
    setMessage2(in);
  }

  public String getMessage() {
    return message;
  }
  public String getReturnCode() {
    return returnCode;
  }

  public String toString() {
    return message;
  }

  /**
   * returnCode always has three characters once constructed, so charAt(0) and charAt(1) are in
   * range. For example, "109" is a positive reply regarding connection and "112" a positive reply
   * regarding stream.
   */
  public boolean isPositiveReply() {
    if (returnCode.charAt(0) == REPLY_POSITIVE) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isNegativeReply() {
    if (returnCode.charAt(0) == REPLY_NEGATIVE) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isCloseReply() {
    if (returnCode.charAt(0) == REPLY_CLOSE) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isRegardingPositiveConnection() {
    if (returnCode.charAt(1) == REGARDING_POSITIVE_CONNECTION) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isRegardingNegativeConnection() {
    if (returnCode.charAt(1) == REGARDING_NEGATIVE_CONNECTION) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isRegardingPositiveStream() {
    if (returnCode.charAt(1) == REGARDING_POSITIVE_STREAM) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isRegardingNegativeStream() {
    if (returnCode.charAt(1) == REGARDING_NEGATIVE_STREAM) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isRegardingPositivePacket() {
    if (returnCode.charAt(1) == REGARDING_POSITIVE_PACKET) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isRegardingNegativePacket() {
    if (returnCode.charAt(1) == REGARDING_NEGATIVE_PACKET) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isRegardingPositiveEventInfo() {
    if (returnCode.charAt(1) == REGARDING_POSITIVE_EVENT_INFO) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isRegardingNegativeEventInfo() {
    if (returnCode.charAt(1) == REGARDING_NEGATIVE_EVENT_INFO) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isRegardingPositiveEventWaveform() {
    if (returnCode.charAt(1) == REGARDING_POSITIVE_EVENT_WAVEFORM) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isRegardingNegativeEventWaveform() {
    if (returnCode.charAt(1) == REGARDING_NEGATIVE_EVENT_WAVEFORM) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isRegardingNegativeSyntax() {
    if (returnCode.charAt(1) == REGARDING_NEGATIVE_SYNTAX) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isRegardingNegativeDataLink() {
    if (returnCode.charAt(1) == REGARDING_NEGATIVE_DATA_LINK) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Appends lines with no separator for as long as in.getTermintor() reports '\n' for the line
   * just read, and stops after the first line that ended otherwise. If the stream ends part-way,
   * the text gathered so far is dropped and null is returned.
   */
  private static String readLine(BufferedReader0 in) throws IOException {
    StringBuffer buf = new StringBuffer();
    String line = null;
    do {
        line = in.readLine();
      if (line == null) {
        return null;
      }
      buf.append(line);

    } while(in.getTermintor()=='\n');
    return buf.toString();
  }


    private void setMessage2(BufferedReader0 reader) throws IOException {
    String line = readLine(reader);

    if (line == null) {
      logger.warn("Read null string, server side closed");
      throw new EOFException("Read null string, server side closed");
    }
    StringBuffer reply = new StringBuffer(line);
    if (reply.length() < 3) {
      logger.warn("Read a string less than 3 char, server side closed");
      throw new EOFException("Read a string less than 3 char, server side closed");
    }
    // The message keeps the code as its first characters, e.g. "108 8001" gives code "108" and the
    // whole string as message.
    this.returnCode = reply.toString().substring(0, 3);
    this.message = reply.toString();
    if (logger.isDebugEnabled()) {
      logger.debug("reply: "+message);
    }

  }

  /*
   * Polls the reader until a line with the reply code followed by a space
   * is read, collecting all lines into the message.
   */
  private void setMessage1(BufferedReader in) throws IOException {

    // Polls ready() with 10 ms sleeps, swallows interrupts and leaves only on the closing line or
    // an exception. The first line fixes the return code and every line is kept with a '\n'. A
    // line shorter than four characters throws StringIndexOutOfBoundsException at charAt(3).
    StringBuffer buffer = new StringBuffer();

    while (true) {
      if (in.ready()){
          String line =in.readLine();

        if (returnCode == null) {
          returnCode = line.substring(0,3);
        }

        buffer.append(line);
        buffer.append('\n');

        // read until space character is encountered.
        if (line.charAt(3) == ' ' && returnCode.equals(line.substring(0,3))) {
          this.message = buffer.toString();
          return;
        }
        continue;
      }
      try {
        Thread.sleep(10);
      }
      catch (InterruptedException ex) {
      }
    }
  }


  /*
   * Parses the message received from the server, extracting the reply code
   * and the text message.
   */
  private void setMessage(BufferedReader reader) throws IOException {

    String line = reader.readLine();

    if (line == null) {
      logger.warn("Read null string, server side closed");
      throw new EOFException("Read null string, server side closed");
    }
    StringBuffer reply = new StringBuffer(line);
    if (reply.length() < 3) {
      logger.warn("Read a string less than 3 char, server side closed");
      throw new EOFException("Read a string less than 3 char, server side closed");
    }
    this.returnCode = reply.toString().substring(0, 3);

    reply.append("\r\n");
    // A three-character line already has "\r\n" appended, so charAt(3) is '\r' and the reply
    // counts as single-line. A '-' starts a multi-line reply that ends at the line with the same
    // code and a space, e.g. "211-a", "x", "211 b" give "211-a\r\nx\r\n211 b" with no trailing
    // break.
    if (reply.charAt(3) == '-') {
      //MultiLine Reply
      boolean complete = false;
      while (!complete) {
        line = reader.readLine();
        if (line == null) {
          logger.warn("Read null string, server side closed");
          throw new EOFException("Read null string, server side closed");
        }
        else if (line.substring(0, 3).equals(returnCode)
                 && line.charAt(3) == ' ') {
          reply.append(line);
          complete = true;
        }
        else {
          reply.append(line + "\r\n");
        }
      }
    }
    this.message = reply.toString();
  }

}
