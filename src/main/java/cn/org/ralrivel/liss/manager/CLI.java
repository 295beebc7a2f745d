/*
 * Reads command-line flags with Commons CLI, turns them into text commands and sends them through
 * a LissClient. The commands either download or upload the whole XML config, or change server,
 * relay-profile, user, station and linkmap settings. main sets up logging, builds the Spring bean
 * "cli" from CLI.xml and calls ui, so the client must be injected into that bean before ui runs.
 * ui defines and parses the options, prints help and exits on empty input, then runs the config
 * download/upload check, then at most one branch picked by -Server, -Serial2Server,
 * -ComServ2Server or -Server2Server, and finally calls quit on the client. Most branches flatten
 * key/value pairs into one keyword-prefixed string for a single client call.
 */
package cn.org.ralrivel.liss.manager;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class CLI{
	static Logger logger = Logger.getLogger(CLI.class);
	/**
	 * Set in main and read only there; static so the static main can assign it without an
	 * instance.
	 */
	static XmlBeanFactory factory;
	/**
	 * Must be non-null before ui runs, because every path through ui except the help exit
	 * dereferences it.
	 */
	private LissClient lissClient;

	public LissClient getLissClient() {
		return lissClient;
	}

	public void setLissClient(LissClient lissClient) {
		this.lissClient = lissClient;
	}

	/**
	 * Builds the option set, parses args, and maps each accepted flag combination to one or more
	 * LissClient calls, logging a start and a success message around each. A client exception
	 * stops processing and propagates, so later steps and quit are skipped.
	 */
	@SuppressWarnings("static-access")
	public void ui(String[] args) throws Exception {
		Options options = new Options();
		Option help = new Option("help", "print this message");
		Option add = new Option("add", "add operation");
		Option delete = new Option("delete", "delete operation");
		Option list = new Option("list", "list operation");
		Option update = new Option("update", "update operation");
		// An OptionGroup lets at most one of its options appear, so add, delete, list and update
		// are mutually exclusive and parse rejects a second one.
		OptionGroup operationGroup = new OptionGroup();
		operationGroup.addOption(add).addOption(delete).addOption(list)
						.addOption(update);
		// OptionBuilder keeps static state that create resets, so each
		// withArgName/hasArg/withDescription run must stay together and end in its own create
		// call; the arg name only appears in help output.
		OptionBuilder.withArgName("sbox-config.xml");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("XML config file, sbox-config.xml");
		Option config = OptionBuilder.create("config");
		OptionBuilder.withArgName("stn0 stn1 ...");
		// Optional args let -station appear with no codes, which the list branch relies on;
		// getOptionValues then yields null for the add and delete branches.
		OptionBuilder.hasOptionalArgs();
		OptionBuilder.withDescription("station");
		Option station = OptionBuilder.create("station");
		OptionBuilder.withArgName("user@ipaddress");
		OptionBuilder.hasArgs();
		OptionBuilder.withDescription("user");
		Option user = OptionBuilder.create("user");
		OptionBuilder.withArgName("enable YES ...");
		OptionBuilder.hasArgs();
		OptionBuilder.withDescription("Server Buffer");
		Option buffer = OptionBuilder.create("buffer");
		OptionBuilder.withArgName("JDBCDriver s1  ...");
		OptionBuilder.hasArgs();
		// With a value separator (by default '='), each key=value token is split into two values,
		// so getOptionValues returns alternating keys and values; every pairing loop below depends
		// on that layout.
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("connection Pool");
		Option pool = OptionBuilder.create("pool");
		OptionBuilder.withArgName("sendBufferSize num  ...");
		OptionBuilder.hasArgs();
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("set socket buffer size.");
		Option socketBuffer = OptionBuilder.create("socketBuffer");
		OptionBuilder.withArgName("property=value");
		OptionBuilder.hasArgs();
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("use value for given property");
		Option props = OptionBuilder.create("props");
		OptionBuilder.withArgName("host seismic.example port 5000 ...");
		OptionBuilder.hasArgs();
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("The source of Server");
		Option source = OptionBuilder.create("source");
		OptionBuilder.withArgName("host=seismic.example port=5000 ...");
		OptionBuilder.hasArgs();
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("The target of Server");
		Option target = OptionBuilder.create("target");
		OptionBuilder.withArgName("id=1 tty=tty0 commParam=cp0 ...");
		OptionBuilder.hasArgs();
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("linkmap of Serial or ComServ");
		Option linkmap = OptionBuilder.create("linkmap");
		OptionBuilder.withArgName("stn0=chanMask0 ...");
		OptionBuilder.hasArgs();
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("add station to specified user");
		// Each stn=chanMask token becomes a key and a value, which the -adds loop later rejoins as
		// pairs.
		Option adds = OptionBuilder.create("adds");
		OptionBuilder.withArgName("stn0 stn1 ...");
		OptionBuilder.hasArgs();
		OptionBuilder.withDescription("delete station to specified user");
		// No value separator here, so -dels values stay single station codes and are joined
		// without pairing.
		Option dels = OptionBuilder.create("dels");
		// Only one of these target options can be given per run, so an else-if chain testing them
		// never has two candidates competing.
		OptionGroup typeGroup = new OptionGroup();
		typeGroup.addOption(config).addOption(station).addOption(user)
				.addOption(buffer).addOption(socketBuffer).addOption(pool).addOption(source)
				.addOption(target).addOption(linkmap);
		OptionBuilder.withArgName("Server config");
		OptionBuilder.withDescription("Server config");
		Option server = OptionBuilder.create("Server");
		OptionBuilder.withArgName("profile name");
		// Exactly one value, the profile name, which prefixes every Server2Server command.
		OptionBuilder.hasArgs(1);
		OptionBuilder.withDescription("Server2Server config");
		Option server2Server = OptionBuilder.create("Server2Server");
		OptionBuilder.withArgName("Serial to Server");
		OptionBuilder.withDescription("Serial2Server config");
		Option serial2Server = OptionBuilder.create("Serial2Server");
		OptionBuilder.withArgName("Comserv to Server");
		OptionBuilder.withDescription("Comserv2Server config");
		Option comServ2Server = OptionBuilder.create("ComServ2Server");
		
		// Chooses which branch runs further down; -config also sits in this group as well as in
		// typeGroup.
		OptionGroup mainType = new OptionGroup();
		mainType.addOption(config).addOption(server).addOption(server2Server).addOption(serial2Server).addOption(comServ2Server);
		// help, adds, dels and props are outside all groups, so they can be combined freely with
		// grouped options.
		options.addOption(help).addOptionGroup(operationGroup).addOptionGroup(mainType)
				.addOptionGroup(typeGroup).addOption(adds).addOption(dels).addOption(props);
		CommandLineParser parser = new BasicParser();

		// Unknown options or two options from one group make parse throw, and the exception leaves
		// ui before any client call or quit.
		CommandLine cmd = parser.parse(options, args);
		// Checks args.length directly, because parsing an empty array succeeds. The exit ends the
		// JVM at once with status -1, so quit is never called on this path.
		if (args.length == 0 || cmd.hasOption("help")) {
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("CLI", options);

			System.exit(-1);
		}
		
		// Independent of the branch chain below, so it runs whichever of those flags is also set.
		// For example, "-list -config out.xml" writes the downloaded config to out.xml.
		if (cmd.hasOption(list.getOpt()) && cmd.hasOption(config.getOpt())) {
			String param = cmd.getOptionValue(config.getOpt());
			logger.info("Downloading sbox-config to " + param + " ...");
			// Creates or truncates the target file before any data is fetched.
			FileOutputStream fos = new FileOutputStream(param);
			lissClient.getXmlConfig(fos);
			logger.info("Download sbox-config succeed.");
		}else if (cmd.hasOption(update.getOpt()) && cmd.hasOption(config.getOpt())) {
			String param = cmd.getOptionValue(config.getOpt());
			logger.info("Uploading sbox-config to " + param + " ...");
			// Opening fails with FileNotFoundException before anything is sent if the file is
			// absent.
			FileInputStream fin = new FileInputStream(param);
			lissClient.setXmlConfig(fin);
			logger.info("Uploading sobx-config succeed.");
		}
		
		// The order of this else-if chain decides which action runs: pool, buffer and socketBuffer
		// come first, and list with station or user is tested before plain list.
		if (cmd.hasOption(server.getOpt())) {
			if (cmd.hasOption(pool.getOpt())) {
				logger.info("Updating Connection Pool...");
				// Example trace: "-Server -pool a=1 b=2" gives params [a,1,b,2] and the loop
				// builds "pool  a=1 b=2"; there are two spaces because the prefix ends in one.
				// With an odd count the last value is dropped by the integer division.
				String[] params = cmd.getOptionValues(pool.getOpt());
				StringBuffer buf = new StringBuffer("pool ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				// substring(0) copies the whole buffer into a String for the client call.
				lissClient.setServer(buf.substring(0));
				logger.info("Update Connection Pool success");
			} else if(cmd.hasOption(buffer.getOpt())){
				logger.info("Updating buffer option...");
				String[] params = cmd.getOptionValues(buffer.getOpt());
				StringBuffer buf = new StringBuffer("buffer ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				lissClient.setServer(buf.substring(0));
				logger.info("Update buffer option success");
			}else if(cmd.hasOption(socketBuffer.getOpt())){
				logger.info("Updating socketbuffer option...");
				String[] params = cmd.getOptionValues(socketBuffer.getOpt());
				StringBuffer buf = new StringBuffer("socketBuffer ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				lissClient.setServer(buf.substring(0));
				logger.info("Update socketbuffer option success");
			} else if (cmd.hasOption(add.getOpt()) && cmd.hasOption(station.getOpt())) {
				// Station codes go to the client as the raw array; with no codes given, that array
				// is null.
				lissClient.addStation(cmd.getOptionValues(station.getOpt()));
				logger.info("Add station operation success");
			} else if (cmd.hasOption(delete.getOpt())&& cmd.hasOption(station.getOpt())) {
				lissClient.deleteStation(cmd.getOptionValues(station.getOpt()));
				logger.info("Delete station operation success");
			} else if (cmd.hasOption(add.getOpt()) && cmd.hasOption(user.getOpt())) {
				String[] params = cmd.getOptionValues(user.getOpt());
				// Adding a user needs exactly two values; any other count only logs a message and
				// sends nothing.
				if (params.length != 2) {
					logger.info("Syntax in -user option");
				} else {
					logger.info("Adding user " + params[0]);
					lissClient.addUser(params[0], params[1]);
					logger.info("Add user " + params[0] + " succeed.");
				}
			} else if (cmd.hasOption(delete.getOpt())	&& cmd.hasOption(user.getOpt())) {
				// getOptionValue returns just the first value, so any extra names after -user are
				// ignored.
				String param = cmd.getOptionValue(user.getOpt());
				logger.info("Deleting user " + param);
				lissClient.deleteUser(param);
				logger.info("Delete user " + param + " succeed.");
			} else if (cmd.hasOption(list.getOpt())	&& cmd.hasOption(station.getOpt())) {
				String[] stns = lissClient.getAllStationCode();
				StringBuffer buf = new StringBuffer();
				// Joins the codes with a leading space each, so "Total stations:" is followed by "
				// S1 S2"-style text; an empty array logs nothing after the label.
				for(int i = 0;i<stns.length;i++){
					buf.append(' ');
					buf.append(stns[i]);
				}
				logger.info("Total stations: " + buf);
			} else if (cmd.hasOption(list.getOpt())	&& cmd.hasOption(user.getOpt())) {
				String param = cmd.getOptionValue(user.getOpt());
				logger.info("Listing user " + param);
				logger.info(lissClient.getUser(param));
				logger.info("List user " + param + " succeed.");
			} else if (cmd.hasOption(list.getOpt())) {
				logger.info("listing server config...");
				logger.info(lissClient.setServer("list"));
				logger.info("list server config succeed.");
			} else if (cmd.hasOption(update.getOpt())	&& cmd.hasOption(user.getOpt())) {
				String usr = cmd.getOptionValue(user.getOpt());
				logger.info("modifing the props for user " + usr);
				if (cmd.hasOption(props.getOpt())) {
					String[] params = cmd.getOptionValues(props.getOpt());
					StringBuffer buf = new StringBuffer();
					// Unlike the other commands, props carries no keyword: "-props k=v" sends just
					// " k=v".
					for (int i = 0; i < params.length / 2; i++) {
						buf.append(' ');
						buf.append(params[i * 2]);
						buf.append('=');
						buf.append(params[i * 2 + 1]);
					}
					lissClient.modifyUser(usr, buf.substring(0));
					logger.info("modified the props for user " + usr
							+ " succeeded.");
				}
				if (cmd.hasOption(adds.getOpt())) {
					logger.info("Adding station to user " + usr);
					String[] params = cmd.getOptionValues(adds.getOpt());
					StringBuffer buf = new StringBuffer();
					// Example trace: "-adds S1=7 S2=3" gives [S1,7,S2,3] and sends " adds S1=7
					// S2=3".
					for (int i = 0; i < params.length / 2; i++) {
						buf.append(' ');
						buf.append(params[i * 2]);
						buf.append('=');
						buf.append(params[i * 2 + 1]);
					}
					lissClient.modifyUser(usr, new StringBuffer(" adds")
							.append(buf.substring(0)).toString());
					logger.info("add " + buf.substring(0) + " to user " + usr
							+ " succeed.");
				}
				if (cmd.hasOption(dels.getOpt())) {
					logger.info("Deleting station to user " + usr);
					String[] params = cmd.getOptionValues(dels.getOpt());
					StringBuffer buf = new StringBuffer();
					// No pairing here: every value is kept, so "-dels S1 S2" sends " dels S1 S2".
					for (int i = 0; i < params.length; i++) {
						buf.append(' ');
						buf.append(params[i]);
					}
					lissClient.modifyUser(usr, new StringBuffer(" dels")
							.append(buf.substring(0)).toString());
					logger.info("Delete " + buf.substring(0) + " for user "
							+ usr + " succeed.");
				}
				// Logged after the modifications, even when none of props, adds or dels was given.
				logger.info("set User properties:");
			}
		} else if (cmd.hasOption(serial2Server.getOpt())) {
			if (cmd.hasOption(list.getOpt())) {
				logger.info("Listing Serial2Server config:");
				logger.info(lissClient.setSerial2Server("list"));
				logger.info("List Serial2Server config succeed.");
			}else if(cmd.hasOption(socketBuffer.getOpt())){
				logger.info("Updating socketbuffer option...");
				String[] params = cmd.getOptionValues(socketBuffer.getOpt());
				StringBuffer buf = new StringBuffer("socketBuffer ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				lissClient.setSerial2Server(buf.substring(0));
				logger.info("Update socketbuffer option success");
			}else if (cmd.hasOption(props.getOpt())) {
				logger.info("Setting Serial2Server Options:");
				String[] params = cmd.getOptionValues(props.getOpt());
				// Example trace: "-props a=1" gives "SET  a=1", and the client's reply is logged.
				StringBuffer buf = new StringBuffer("SET ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setSerial2Server(buf.substring(0)));
				logger.info("Set Serial2Server Options succeed.");
			} else if (cmd.hasOption(target.getOpt())) {
				logger.info("Setting Serial2Server target:");
				String[] params = cmd.getOptionValues(target.getOpt());
				// Example trace: "-target host=h port=5000" gives "TARGET  host=h port=5000".
				StringBuffer buf = new StringBuffer("TARGET ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setSerial2Server(buf.substring(0)));
				logger.info("Set Serial2Server target succeed.");
			}else if (cmd.hasOption(add.getOpt()) && cmd.hasOption(linkmap.getOpt())) {
				logger.info("Adding linkmap");
				String[] params = cmd.getOptionValues(linkmap.getOpt());
				StringBuffer buf = new StringBuffer("addLinkmap ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setSerial2Server(buf.substring(0)));
				logger.info("Add linkmap succeed.");
			} else if (cmd.hasOption(update.getOpt()) && cmd.hasOption(linkmap.getOpt())) {
				logger.info("modifing linkmap");
				String[] params = cmd.getOptionValues(linkmap.getOpt());
				StringBuffer buf = new StringBuffer("modifyLinkmap ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setSerial2Server(buf.substring(0)));
				logger.info("Modify linkmap succeed.");
			} else if (cmd.hasOption(delete.getOpt()) && cmd.hasOption(linkmap.getOpt())) {
				logger.info("Deleting linkmap");
				String[] params = cmd.getOptionValues(linkmap.getOpt());
				StringBuffer buf = new StringBuffer("deleteLinkmap ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setSerial2Server(buf.substring(0)));
				logger.info("Delete linkmap succeed.");
			}
		} else if (cmd.hasOption(comServ2Server.getOpt())) {
			if (cmd.hasOption(list.getOpt())) {
				logger.info("Listing Comserv2Server config:");
				logger.info(lissClient.setComServ2Server("list"));
				logger.info("List Comserv2Server config succeed.");
			}else if(cmd.hasOption(socketBuffer.getOpt())){
				logger.info("Updating socketbuffer option...");
				String[] params = cmd.getOptionValues(socketBuffer.getOpt());
				StringBuffer buf = new StringBuffer("socketBuffer ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				lissClient.setComServ2Server(buf.substring(0));
				logger.info("Update socketbuffer option success");
			}else if (cmd.hasOption(props.getOpt())) {
				logger.info("Setting Comserv2Server Options:");
				String[] params = cmd.getOptionValues(props.getOpt());
				StringBuffer buf = new StringBuffer("SET ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setComServ2Server(buf.substring(0)));
				logger.info("Set Comserv2Server Options succeed.");
			} else if (cmd.hasOption(target.getOpt())) {
				logger.info("Setting Comserv2Server target:");
				String[] params = cmd.getOptionValues(target.getOpt());
				StringBuffer buf = new StringBuffer("TARGET ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setComServ2Server(buf.substring(0)));
				logger.info("Set Comserv2Server target succeed.");
			}else if (cmd.hasOption(add.getOpt()) && cmd.hasOption(linkmap.getOpt())) {
				logger.info("Adding linkmap");
				String[] params = cmd.getOptionValues(linkmap.getOpt());
				StringBuffer buf = new StringBuffer("addLinkmap ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setComServ2Server(buf.substring(0)));
				logger.info("Add linkmap succeed.");
			} else if (cmd.hasOption(update.getOpt()) && cmd.hasOption(linkmap.getOpt())) {
				logger.info("Modifing linkmap");
				String[] params = cmd.getOptionValues(linkmap.getOpt());
				StringBuffer buf = new StringBuffer("modifyLinkmap ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setComServ2Server(buf.substring(0)));
				logger.info("Modify linkmap succeed.");
			} else if (cmd.hasOption(delete.getOpt()) && cmd.hasOption(linkmap.getOpt())) {
				logger.info("Deleting linkmap");
				String[] params = cmd.getOptionValues(linkmap.getOpt());
				StringBuffer buf = new StringBuffer("deleteLinkmap ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setComServ2Server(buf.substring(0)));
				logger.info("Delete linkmap succeed.");
			}
		} else if (cmd.hasOption(server2Server.getOpt())) {
			// Every command in this branch starts with this profile, so the client can tell which
			// profile it applies to.
			String profile = cmd.getOptionValue(server2Server.getOpt());
			if (cmd.hasOption(list.getOpt())) {
				logger.info("Listing Server2Server config:");
				// For profile p1 this sends "p1 list".
				logger.info(lissClient.setServer2Server(profile + " list"));
				logger.info("List Server2Server config succeed.");
			}else if(cmd.hasOption(socketBuffer.getOpt())){
				logger.info("Updating socketbuffer option...");
				String[] params = cmd.getOptionValues(socketBuffer.getOpt());
				StringBuffer buf = new StringBuffer(profile + " socketBuffer ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				lissClient.setServer2Server(buf.substring(0));
				logger.info("Update socketbuffer option success");
			}else if (cmd.hasOption(props.getOpt())) {
				logger.info("Setting Server2Server Options:");
				String[] params = cmd.getOptionValues(props.getOpt());
				StringBuffer buf = new StringBuffer(
						profile + " SET ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setServer2Server(buf.substring(0)));
				logger.info("Set Server2Server Options succeed.");
			} else if (cmd.hasOption(target.getOpt())) {
				logger.info("Setting Server2Server target:");
				String[] params = cmd.getOptionValues(target.getOpt());
				StringBuffer buf = new StringBuffer(
						profile + " TARGET ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setServer2Server(buf.substring(0)));
				logger.info("Set Server2Server target succeed.");
			}else if (cmd.hasOption(source.getOpt())) {
				logger.info("Setting Server2Server source:");
				String[] params = cmd.getOptionValues(source.getOpt());
				StringBuffer buf = new StringBuffer(
						profile + " SOURCE ");
				for (int i = 0; i < params.length / 2; i++) {
					buf.append(' ');
					buf.append(params[i * 2]);
					buf.append('=');
					buf.append(params[i * 2 + 1]);
				}
				logger.info(lissClient.setServer2Server(buf.substring(0)));
				logger.info("Set Server2Server SOURCE succeed.");
			}else if (cmd.hasOption(add.getOpt()) && cmd.hasOption(station.getOpt())) {
				logger.info("Adding station");
				String[] params = cmd.getOptionValues(station.getOpt());
				StringBuffer buf = new StringBuffer(
						profile + " addStation ");
				// Station codes are joined without pairing: "-Server2Server p1 -add -station S1
				// S2" sends "p1 addStation  S1 S2".
				for (int i = 0; i < params.length; i++) {
					buf.append(' ');
					buf.append(params[i]);
				}
				logger.info(lissClient.setServer2Server(buf.substring(0)));
				logger.info("Add station succeed.");
			} else if (cmd.hasOption(delete.getOpt()) && cmd.hasOption(station.getOpt())) {
				logger.info("Deleting station");
				String[] params = cmd.getOptionValues(station.getOpt());
				StringBuffer buf = new StringBuffer(
						profile + " deleteStation ");
				for (int i = 0; i < params.length; i++) {
					buf.append(' ');
					buf.append(params[i]);
				}
				logger.info(lissClient.setServer2Server(buf.substring(0)));
				logger.info("Delete station succeed.");
			}
		}
		
		
		// Runs after whichever branch ran, or after none; it is skipped only by the help exit or
		// by an exception.
		lissClient.quit();
		
	}
	/**
	 * Entry point. It configures logging, loads the Spring definitions, then hands the raw
	 * arguments to the bean's ui method.
	 */
	public static void main(String[] args) throws Exception{
		// Runs first so that logging is configured before anything else runs.
		Log4jConfig.loadForMain("CLI.properties");
		// A relative path, so CLI.xml is resolved against the process's working directory.
		Resource res = new FileSystemResource("CLI.xml");
		factory = new XmlBeanFactory(res);
		// The bean named "cli" must be a CLI instance; otherwise the cast throws
		// ClassCastException.
		CLI cli = (CLI) factory.getBean("cli");
		cli.ui(args);
	}
}
