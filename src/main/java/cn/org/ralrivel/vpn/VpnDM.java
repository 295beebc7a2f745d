/*
 * Stores pairs of VPN hosts in a vpn table, each row keyed by a random 32-digit serial. When a
 * host reports its address, it records the address, reports the host's peer and keeps the host's
 * DNS A record in the rr table current. The single instance from getDataModule holds a statically
 * stored ConnectionPool set up with IPDiscover.properties, and each method takes a connection from
 * it and closes it afterwards. addVpnPair checks isExist and then inserts two rows through
 * addRecord. getAddress later updates a row by serial, finds the other row with the same pair
 * name, and uses soa and rr to update or insert the A record.
 */
package cn.org.ralrivel.vpn;

import cn.org.ralrivel.db.ConnectionPool;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Random;

import org.apache.log4j.Logger;

public class VpnDM
{
  static Logger logger = Logger.getLogger(VpnDM.class);
  /**
   * Both fields are static: each new VpnDM replaces the shared pool, and myDM caches the instance
   * that getDataModule returns.
   */
  private static VpnDM myDM=null;
  private static ConnectionPool pool = null;

  /**
   * An initialization failure is only logged and not rethrown, so the object is still constructed.
   */
  public VpnDM()
  {    
    try
    {
      jbInit();
    }
    catch(Exception ex)
    {
      logger.warn(ex.getMessage(), ex);
    }
  }

  /**
   * The pool is assigned before initialize runs, so it is non-null even if initialize throws.
   */
  private void jbInit() throws Exception
  {
    pool = new ConnectionPool();
    pool.initialize("IPDiscover.properties");
  }
  
  public String getAddress(String sn, String myip, String clientHost)
  {
    String anotherIP = "0.0.0.0";
    Connection conn = null;
    PreparedStatement stmt = null;
    PreparedStatement pstmt = null;
    // A trailing dot is added, so the query below only matches hostnames stored with a final dot;
    // "vpn1.example.com" gives host "vpn1" and domain "example.com.", and "vpn1" gives host "vpn1"
    // and domain "". A null clientHost throws here, before the try.
    String clientHostName = clientHost;
    if(!clientHostName.endsWith("."))
      clientHostName += ".";
    
    int idx = clientHostName.indexOf('.');
    String host = clientHostName.substring(0, idx);
    String domain = clientHostName.substring(idx+1);
    
    logger.info("host="+host+",domain="+domain);
    
    try
    {
      conn = pool.getConnection();
      
      // The caller's own row is updated first so that it holds myip, which lets the "ip !=" query
      // below skip it and return only the peer.
      pstmt = conn.prepareStatement("UPDATE vpn SET ip=?, at=? where sn=?");
      pstmt.setString(1, myip);
      pstmt.setTimestamp(2, new Timestamp(new Date().getTime()));
      pstmt.setString(3, sn);
      pstmt.executeUpdate();
      
      stmt = conn.prepareStatement("SELECT name from vpn where sn=?");
      stmt.setString(1, sn);
      ResultSet rs = stmt.executeQuery();
      // An sn with no row makes getString throw, which lands in the catch and gives a null result.
      rs.next();
      String name = rs.getString("name");
      stmt.close();
      
      stmt = conn.prepareStatement("SELECT * from vpn where name=? and ip !=?");
      stmt.setString(1, name);
      stmt.setString(2, myip);
      rs = stmt.executeQuery();
      rs.next();
      // Only the first row of the pair with a different ip is used. With no such row (both hosts
      // on one address), isFirst is false and the peer part is left blank.
      if(rs.isFirst() && rs.isFirst())
      {
        anotherIP = rs.getString("ip");
        logger.info("anotherIP="+anotherIP);
        stmt.close();
        
        stmt = conn.prepareStatement("SELECT * from rr where data=?");
        stmt.setString(1, anotherIP);
        rs = stmt.executeQuery();
        if(rs.next())
        {
          anotherIP +=(";"+rs.getString("name")+"."+domain);
          logger.info("anotherIP="+anotherIP);
        }
        else
        {
          anotherIP += "; ";
          logger.info("anotherIP="+anotherIP);
        }
      }
      else
        anotherIP += "; ";
      stmt.close();
      
      // The A record is touched only when the reported hostname is stored for this sn; otherwise
      // the status is FAIL.
      stmt = conn.prepareStatement("SELECT * from vpn where hostname=? AND sn=?");
      stmt.setString(1, clientHostName);
      stmt.setString(2, sn);
      rs = stmt.executeQuery();
      if(rs.next())
      {
        stmt.close();
        // The zone is matched on origin equal to the domain, trailing dot included.
        stmt = conn.prepareStatement("SELECT * from soa where origin=?");
        stmt.setString(1, domain);
        rs = stmt.executeQuery();
        rs.next();
        if(rs.isFirst() && rs.isFirst())
        {
          int zoneID = rs.getInt("id");
          logger.info("got zone id: "+zoneID);
          stmt.close();
          
          // The lookup matches on zone and name, as the update below does.
          stmt = conn.prepareStatement("SELECT * from rr where zone=? AND name=?");
          stmt.setInt(1, zoneID);
          stmt.setString(2, host);
          rs = stmt.executeQuery();
          // An existing record is rewritten only when its address differs, and the status is OK
          // either way. Without a record, a new A record with a 60-second TTL is inserted.
          if(rs.next())
          {
            String ipInDb = rs.getString("data");
            if(!ipInDb.equals(myip))
            {
              stmt.close();
              stmt = conn.prepareStatement("UPDATE rr SET data=? where zone=? AND name=?");
              stmt.setString(1, myip);
              stmt.setInt(2, zoneID);
              stmt.setString(3, host);
              stmt.execute();
              logger.info("update rr for "+host+"/"+myip);
            }
					anotherIP += ";OK";
					logger.info("anotherIP="+anotherIP);
          }
          else
          {
					stmt.close();
					stmt = conn.prepareStatement("INSERT INTO rr (zone, name, type, data,ttl) values (?,?,'A',?,60)");
					stmt.setInt(1, zoneID);
					stmt.setString(2, host);
					stmt.setString(3, myip);
					stmt.execute();
					anotherIP += ";OK";
					logger.info("anotherIP="+anotherIP);
					logger.info("insert rr for "+host+"/"+myip);
				}
        }
        else
        {
          anotherIP += ";FAIL";
          logger.info("anotherIP="+anotherIP);
          logger.warn("could not found "+domain+" in soa");
        }
      }
      else
      {
        logger.warn("could not UPDATE IP FOR "+clientHostName);
        anotherIP += ";FAIL";
        logger.info("anotherIP="+anotherIP);
      }
    }
    catch(Exception ex)
    {
      logger.warn(ex.getMessage(), ex);
      anotherIP = null; // IPDiscoverServer answers FAIL for null
    }
    finally
    {
      // Each close failure is ignored so the remaining resources are still closed.
      if(stmt!=null) try {stmt.close();} catch(Exception ex){}
      if(pstmt!=null) try {pstmt.close();} catch(Exception ex){}
      if(conn!=null) try {conn.close();} catch(Exception ex){}
    }
    
    return anotherIP;
  }

  /**
   * Returns false without writing when the name already has rows. Otherwise each addRecord call is
   * repeated until it returns true, and each attempt uses a fresh serial.
   */
  public boolean addVpnPair(String pairName, String hostname1, String hostname2)
  {
    if(isExist(pairName))
    {
      logger.info(pairName+" has added!");
      return false;
    }
    else
    {
      while(!addRecord(pairName, hostname1))
      {
      }
      
      while(!addRecord(pairName, hostname2))
      {
      }
      
      return true;
    }
  }
  
  /**
   * bExist starts true, so a failed query reports the name as existing and addVpnPair then adds
   * nothing.
   */
  public boolean isExist(String pairName)
  {
    boolean bExist = true;
    Connection conn = null;
    PreparedStatement stmt = null;
    
    try
    {
      conn = pool.getConnection();
      stmt = conn.prepareStatement("select count(*) from vpn where name=?");
      stmt.setString(1, pairName);
      ResultSet rs = stmt.executeQuery();
      rs.next();
      int count = rs.getInt(1);
      if(count==0)
        bExist = false;
      else
        bExist = true;
    }
    catch(Exception ex)
    {
      logger.warn(ex.getMessage(), ex);
    }
    finally
    {
      if(stmt!=null) try {stmt.close();} catch(Exception ex) {}
    }
    
    if(conn!=null) try {conn.close();} catch(Exception ex) {}
    return bExist;
    
  }

  
  /**
   * Logs each row of the pair as name, hostname and serial, separated by tabs.
   */
  public void printPair(String pairName)
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    
    try
    {
      conn = pool.getConnection();
      stmt = conn.prepareStatement("SELECT name, hostname, sn from vpn where name=?");
      stmt.setString(1, pairName);
      ResultSet rs = stmt.executeQuery();
      while(rs.next())
      {
        String name = rs.getString(1);
        String hostname = rs.getString(2);
        String sn = rs.getString(3);
        logger.info(name+"\t"+hostname+"\t"+sn);
      }
    }
    catch(Exception ex)
    {
      logger.warn(ex.getMessage(), ex);
    }
    finally
    {
      if(stmt!=null) {try {stmt.close();} catch(Exception ex){}};
      if(conn!=null) try {conn.close();} catch(Exception ex){}
    }
  }
  
  boolean addRecord(String pairName, String hostname)
  {
    boolean bSuccess = false;
    Connection conn = null;
    PreparedStatement stmt = null;
    
    try
    {
      conn = pool.getConnection();
      stmt = conn.prepareStatement("INSERT INTO vpn (name, hostname, sn, ip, at) values (?, ?, ?, ?, ?)");
      stmt.setString(1, pairName);
      stmt.setString(2, hostname);
      stmt.setString(3, getRandomNum32());
      stmt.setString(4, "0.0.0.0");
      stmt.setTimestamp(5, new Timestamp(new Date().getTime()));
      stmt.executeUpdate();
      bSuccess = true;
    }
    catch(Exception ex)
    {
      logger.warn(ex.getMessage(), ex);
      bSuccess = false;
    }
    finally
    {
      if(stmt!=null) try {stmt.close();} catch(Exception ex){}
    }
    
    if(conn!=null) try {conn.close();} catch(Exception ex){}
    return bSuccess;
  }
  
  /**
   * Each of the 32 nextInt(10) calls adds one digit from 0 to 9, so leading zeros are kept and the
   * result is always 32 characters long.
   */
  private String getRandomNum32()
  {
    Random random = new SecureRandom();
    StringBuffer buf = new StringBuffer();
    for(int i=0; i<32; i++)
    {
      int digit = random.nextInt(10);
      buf.append(digit);
    }
    return buf.substring(0);
  }
  
  /**
   * The instance, and with it the pool, is created only when none is cached.
   */
  public static VpnDM getDataModule()
  {
    if(myDM==null)
      myDM = new VpnDM();
    
    return myDM;
  }
  
  public void shutdown()
  {
    pool.destroy();
  }
  
  /**
   * With exactly three arguments, adds one pair and prints it; any other count only logs the usage
   * line. The pool is destroyed in both cases.
   */
  public static void main(String[] args)
  {
    VpnDM vpnDM = VpnDM.getDataModule();
    
    if(args.length==3)
    {
      vpnDM.addVpnPair(args[0], args[1], args[2]);
      vpnDM.printPair(args[0]);
    }
    else
    {
      logger.info("Usage: java cn.org.ralrivel.vpn.VpnDM pairName hostname1 hostname2");
    }
        
    pool.destroy();
  }
}
