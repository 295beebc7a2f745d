/*
 * Starts the service. main loads the configuration file and creates the single Main and its
 * Server. It then installs an RMI security manager, hands the loaded config to tracing and
 * registers Main for change notices on that file. Finally it prints a banner, sets HTTP proxy
 * system properties and runs the Server on a new thread. The static cfghandler is what getCfg
 * returns to every caller, so readConfig must run before anything reads configuration. On a notice
 * for that file, onChanged reloads it and, from the second notice on, stops and restarts the
 * Server thread.
 */
package com.alteto.meip2.main;

import com.alteto.meip.util.system.RuntimeManager;
import com.alteto.meip2.Server;
import com.haibo.config.ConfigHandler;
import com.haibo.config.ConfigManager;
import com.haibo.config.ConfigObserver;
import com.haibo.log.TraceFactory;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.rmi.RMISecurityManager;
import java.util.Properties;

public class Main implements ConfigObserver 
{
	/**
	 * Prefix used on console and trace messages from this class.
	 */
	private static final String PN = "[MAIN]";
	/**
	 * Assigned only by readConfig and null before it, so callers of getCfg that run earlier, such
	 * as the SMS handlers, get null. onChanged later reloads this same object in place.
	 */
	private static ConfigHandler cfghandler;
	/**
	 * Stays false until the first onChanged call ends; only notices after that restart the Server.
	 */
	private static boolean isRun = false;
	/**
	 * The path that was loaded; onChanged compares incoming file names against it.
	 */
	private static String CONFIG_NAME;

	/**
	 * 读取配置文件，路径由系统属性 service.conf 指定，缺省为 ./conf/service.conf
	 */
	public static void readConfig() {
		// The system property takes precedence, e.g. -Dservice.conf=/etc/x.conf; the default is
		// relative, so it resolves against the working directory.
		if (System.getProperty("service.conf") == null) {
			CONFIG_NAME = "./conf/service.conf";
		} else {
			CONFIG_NAME = System.getProperty("service.conf");
		}
		try {
			// The handler exists before load runs, so if load throws, getCfg still returns this
			// object without the file's values; the failure is only printed and startup continues.
			cfghandler = new ConfigHandler();
			cfghandler.load(CONFIG_NAME, true);
		} catch (Exception e) {
			System.out.println(PN + " Load service.conf failed!");
			e.printStackTrace();
		}
	}
	public static ConfigHandler getCfg() {
		return cfghandler;
	}
	public String getConfigName() {
		return CONFIG_NAME;
	}
	/**
	 * 应用程序版本
	 */
	private static String version = "珠海";
	private static Main main = null;
	/**
	 * Creates the instance, and with it a Server, on the first call.
	 */
	public static Main getInstance() {
		if (main == null) {
			main = new Main();
		}
		return main;
	}
	private Server s;
	private Main() 
	{
		// The Server is constructed when main calls getInstance, which is before the security
		// manager and proxy properties are installed.
		s = new Server();
	}
	/**
	 * 接口onChanged的实现。当监控的配置文件有改变，
	 * 该方法会被自动调用。
	 * @param configName 被改变的配置文件名
	 * @param lTimestamp 时间戳
	 */
	public void onChanged(String configName, long lTimestamp, Properties props) {
		// Notices for other files do nothing here except set isRun below.
		if (getConfigName().equals(configName)) {
			try {
				cfghandler.load(configName, false);
				// The restart is skipped on the first notice, so that one only reloads the file.
				if (isRun) {
					s.stopThread(false);
					s.startThread(false);
				}
			} catch (Exception e) {
				TraceFactory.getTrace().trace(new StringBuffer(PN).append("relaod conf exception: ")
						.append(e.getMessage()).toString(), 8);
				TraceFactory.getTrace().trace(e, 8);
			}
		}
		// Set after every notice, whether or not it matched and even when the reload threw.
		isRun = true;
	}

	/**
	 * 将配置监控过程中的异常写入跟踪日志
	 * @param excp 发生的异常
	 */
	public void onException(Exception excp) 
	{
	    TraceFactory.getTrace().trace(excp, 8);        
	}
	
	public static void main(String[] args) 
	{
		/* load configuration */
		readConfig();
		// readConfig has to come first: the tracing setup, register and initProxies below all read
		// cfghandler or CONFIG_NAME.
		main = Main.getInstance();
		System.setSecurityManager(new RMISecurityManager());
		TraceFactory.setCommCfg(cfghandler);
		// Registers the same path that readConfig loaded, so the name comparison in onChanged
		// matches.
		ConfigManager.register(main.getConfigName(), main);
		/*Show Version*/
		showVersion();
		
		// Proxy properties are set before the Server thread starts, so connections made from that
		// thread afterwards see them.
		initProxies();
		
		try {
			// Exceptions from starting the thread or from addDaemon are swallowed, and main then
			// simply returns.
			new Thread(main.s).start();		
		RuntimeManager.addDaemon(main.s);
		}catch(Exception e )
		{
		}
	}
	/**
	 * 收集指定目录下(根目录的lib目录)的所有JAR包，
	 * 拼接成类路径字符串（结果未被使用）
	 */
	private static void initClasspath(){
        String _dir = "lib";
        String key = "java.class.path";
        
        File fdir = null;
        String[] jars = null;
        
        String classpath = System.getProperty(key);
        if (classpath == null) {
            classpath = ".";
        }
        try {
            fdir = new File(_dir);
            if (fdir.exists()) {
                jars = fdir.list(new JarFileFilter());
                for (int i = 0; i < jars.length; i++) {
                    jars[i] = new StringBuffer(".").append(File.separator).append(_dir)
                        .append(File.separator).append(jars[i]).toString();
                    
                    classpath = new StringBuffer(classpath)
                        .append(File.pathSeparator).append(jars[i]).toString();
                }
            }
        } catch (Exception e) {
        } finally {
            fdir = null;
            jars = null;
        }	
	}
	
	
    /**
     * 初始化HTTP代理
     */
    protected static void initProxies()
    {
        try {
            if (getUseProxy()) {
                // When proxyAddress or proxyPort is absent, readString can return null and
                // setProperty throws NullPointerException. The catch below prints it, and any
                // properties already set are kept.
                System.getProperties().setProperty("http.proxySet","true");
                System.getProperties().setProperty("http.proxyHost",
                                                   getCfg().readString("proxyAddress"));
                System.getProperties().setProperty("http.proxyPort",
                                                   getCfg().readString("proxyPort"));
                System.getProperties().setProperty("proxyHost",
                                                   getCfg().readString("proxyAddress"));
                System.getProperties().setProperty("proxyPort",
                                                   getCfg().readString("proxyPort"));
                
                // 代理需要认证时设置用户名和密码
                
                if (getNeedAuth()) {
                	String user = getCfg().readString("authUser");
                	String pwd = getCfg().readString("authPwd");
                    
                    System.getProperties().setProperty("http.proxyUser", user);
                    System.getProperties().setProperty("http.proxyPassword", pwd);
                    
                    // Answers every password request with the configured user and password.
                    class SimpleAuthenticator extends Authenticator {
                        
                        private String user, pwd;
                        
                        public SimpleAuthenticator(String user, String pwd) {
                            this.user = user;
                            this.pwd = pwd;
                        }
                        
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(user, pwd.toCharArray());
                        }
                    }
                    // setDefault is JVM-wide, so this authenticator serves every connection in the
                    // process that asks for credentials.
                    Authenticator.setDefault(new SimpleAuthenticator(user, pwd));
                }
            }
        } catch(Exception ex) {
            System.out.println("初始化HTTP代理失败!");
            ex.printStackTrace(System.out);
        }
    }
	private static void showVersion()
	{
		System.out.println("*******************************************************************************");
		System.out.println("*        企业短信息接入服务(版权所有：示例软件公司)               *");
		System.out.println("*******************************************************build:0602.001**********");
		System.out.println("说明：错误异常定义请查阅安装目录下的异常代码文件：help/异常定义.txt");
	}
	/**
	 * @return the s
	 */
	public Server getS() {
		return s;
	}
	/**
	 * @param s the s to set
	 */
	public void setS(Server s) {
		this.s = s;
	}
	public static boolean getUseProxy(){
        boolean useProxy = false;
        try{
            // Boolean(String) is true only for "true" in any case; "TRUE" gives true, while "yes"
            // or a missing key gives false.
            useProxy = new Boolean(getCfg().readString("useProxy")).booleanValue();
        }catch(Exception ex){
            useProxy = false;
        }
        return useProxy;
    }

    public static boolean getNeedAuth()
    {
        boolean needAuth = false;
        
        try {
            // Same parsing as getUseProxy, applied to the authProxy key.
            needAuth = new Boolean(getCfg().readString("authProxy")).booleanValue();
        } catch (Exception ex) {
            needAuth = false;
        }
        return needAuth;
    }
}
