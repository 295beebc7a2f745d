/*
 * Polls the configured notice directories, moves each file found into a dated backup folder and
 * loads its lines as short messages into the message database. run reads the directory,
 * backup-name and level lists from Server on each pass and walks them by the same index. moveFile
 * renames a file out of the watched folder first, so sendSMSFileToDB only ever reads the moved
 * copy. Each line goes through parseMessage, and parsed messages are inserted in batches.
 * initFilePath sets the path fields at the start of run, and moveFile rewrites newPath on every
 * call.
 */
package com.alteto.meip2.thread;

import com.alteto.meip2.Server;
import com.alteto.meip2.beans.SessionBean;
import com.alteto.meip2.beans.SmToBeSent;
import com.alteto.meip2.db.SmDatabase;
import com.alteto.meip2.main.Main;
import com.haibo.log.TraceFactory;
import com.haibo.thread.ThreadBase;
import com.haibo.util.common.JString;

import java.io.File;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * Title: TZCheckingThread.java
 * </p>
 * <p>
 * Description: 通知的完整读取线程
 * </p>
 * 
 */

public class TZCheckingThread extends ThreadBase {
	/**
	 * Incoming directory with a trailing separator, set by initFilePath.
	 */
	private String oldPath = null;

	/**
	 * Backup path: initFilePath sets the root, and each moveFile call replaces it with the full
	 * dated folder of the file being moved, so its value follows the last moved file.
	 */
	private String newPath = null;

	/**
	 * True when the IsSingleUser setting is "yes" in any letter case, false for any other value.
	 */
	private boolean isSingleUser = true;

	public TZCheckingThread() {
	}

	/**
	 * @param target
	 */
	public TZCheckingThread(Runnable target) {
		super(target);
	}

	/**
	 * @param target
	 * @param name
	 */
	public TZCheckingThread(Runnable target, String name) {
		super(target, name);
	}

	/**
	 * @param name
	 */
	public TZCheckingThread(String name) {
		super(name);
	}

	/**
	 * @param group
	 * @param target
	 */
	public TZCheckingThread(ThreadGroup group, Runnable target) {
		super(group, target);
	}

	/**
	 * @param group
	 * @param target
	 * @param name
	 */
	public TZCheckingThread(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
	}

	/**
	 * @param group
	 * @param name
	 */
	public TZCheckingThread(ThreadGroup group, String name) {
		super(group, name);
	}

	/**
	 * 文件移动：把整个文件移入备份目录
	 * 根据备份名称和级别（年/月/日），创建相对应的文件夹
	 */
	private File moveFile(File file, String bakName, String lerver) {
		// Returns the renamed file, or null when the file is null, the rename fails or any
		// exception occurs; run then leaves the file in place and retries it on a later pass.
		if (file == null)
			return null;
		try {
			File source = file;
			File target = null;

			newPath = Main.getCfg().readString(
					"BOARDCAST_INFO_BACKUP_DIRECTORY",
					"messages_bak");

			Date date = new Date();
			// On 20240315, year gives 2024, month gives 2024/03 and day gives 2024/03/15, the
			// levels joined with File.separator.
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
			String sdf = sf.format(date);

			// A null level falls back to month, and an empty level files under the backup name
			// alone; a value other than year, month or day leaves newPath at the bare backup root,
			// without the backup name.
			if (lerver == null)
				lerver = "month";
			if (lerver.trim().equals("")) {
				newPath = new StringBuffer(String.valueOf(newPath))
						.append(File.separator).append(bakName).toString();
			} else if (lerver.trim().equalsIgnoreCase("year")) {
				newPath = new StringBuffer(String.valueOf(newPath))
						.append(File.separator).append(bakName).append(File.separator)
						.append(sdf.substring(0, 4)).toString();
			} else if (lerver.trim().equalsIgnoreCase("month")) {
				newPath = new StringBuffer(String.valueOf(newPath))
						.append(File.separator).append(bakName).append(File.separator)
						.append(sdf.substring(0, 4)).append(File.separator).append(
								sdf.substring(4, 6)).toString();

			} else if (lerver.trim().equalsIgnoreCase("day")) {
				newPath = new StringBuffer(String.valueOf(newPath))
						.append(File.separator).append(bakName).append(File.separator)
						.append(sdf.substring(0, 4)).append(File.separator).append(
								sdf.substring(4, 6)).append(File.separator).append(
								sdf.substring(6, 8)).toString();
			}

			if (!newPath.endsWith(File.separator))
				newPath = new StringBuffer(String.valueOf(newPath)).append(
						File.separator).toString();

			String newFile = new StringBuffer(String.valueOf(newPath)).append(
					source.getName()).toString();
			// 避免同名文件存在
			String candidate = newFile;
			int suffix = 0;
			// Tries the plain name, then appends 0, 1, 2 and so on to the whole name until a free
			// path appears, e.g. a.txt, a.txt0, a.txt1; parent folders are created on the first
			// try.
			while (true) {
				target = new File(candidate);
				// 创建新文件夹
				if (!target.getParentFile().exists()) {
					target.getParentFile().mkdirs();
				}
				if (!target.exists())
					break;
				candidate = new StringBuffer(String.valueOf(newFile)).append(
						suffix).toString();
				suffix++;
				target = null;
			}
			return source.renameTo(target) ? target : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads the incoming and backup roots, defaulting to messages and messages_bak, and appends a
	 * separator to each so later names can be concatenated directly.
	 */
	private void initFilePath() {
		oldPath = Main.getCfg().readString(
				"BOARDCAST_INFO_DIRECTORY",
				"messages");
		if (!oldPath.endsWith(File.separator)) {
			oldPath = new StringBuffer(String.valueOf(oldPath)).append(
					File.separator).toString();
		}
		newPath = Main.getCfg().readString(
				"BOARDCAST_INFO_BACKUP_DIRECTORY",
				"messages_bak");
		if (!newPath.endsWith(File.separator)) {
			newPath = new StringBuffer(String.valueOf(newPath)).append(
					File.separator).toString();
		}
		String mode = Main.getCfg().readString("IsSingleUser", "yes");
		isSingleUser = (mode.equalsIgnoreCase("yes") ? true : false);
	}

	/**
	 * Accepts "mobile", "mobile|content" or a five-field line whose fourth and fifth fields are
	 * mobile and content. The mobile must parse as a long, and any failure becomes a
	 * ParseException. Sender credentials come from a session whose fileTo equals bakName, not from
	 * the line.
	 */
	private SmToBeSent parseMessage(String line, String bakName)
			throws ParseException {
		if (line == null)
			return null;
		// idx splits the short formats: for "13800000000|hello" idx is 11, giving mobile
		// "13800000000" and content "hello"; with no bar, idx is -1 and the whole line is the
		// mobile.
		int idx = line.indexOf("|");
		// split drops trailing empty fields, so "13800000000|" gives one field, while a bar inside
		// the content, as in "1|a|b", gives three fields and is rejected.
		String[] objStrs = line.split("\\|");
		SmToBeSent sm = null;
		String sender = null;
		try {
			if (objStrs == null) {
				TraceFactory
						.getTrace()
						.trace(
								new StringBuffer("[TZCheckingThread] 不能正确读取行： '")
										.append(line).append("'  。").toString(),
								2);
				throw new ParseException(line, 0);
			}

			if (objStrs.length != 2 && objStrs.length != 1
					&& objStrs.length != 5) {
				TraceFactory
						.getTrace()
						.trace(
								new StringBuffer("[TZCheckingThread] 不能正确读取行： '")
										.append(line).append("'  。").toString(),
								2);
				throw new ParseException(line, 0);
			}

			if (objStrs.length == 2 || objStrs.length == 1) {

				sm = new SmToBeSent();
				if (idx <= 0) {
					sm.mobile = line.substring(0, line.length()).trim();

				} else {
					sm.mobile = line.substring(0, idx).trim();
				}

				// Parsed only to reject non-numeric numbers; the value is discarded.
				Long.parseLong(sm.mobile);

				if (idx <= 0) {
					sm.content = "";
				} else {
					sm.content = JString.GetString(line.substring(idx + 1)
							.trim(), 0);
				}
			} else if (objStrs.length == 5) { // 新文件格式

				sm = new SmToBeSent();
				for (int i = 0; i < 5; i++) {
					if (objStrs[i] == null || objStrs[i].trim().length() <= 0) {
						TraceFactory
								.getTrace()
								.trace(
										new StringBuffer(
												"[TZCheckingThread] 不能正确读取行： '")
												.append(line).append("'  。")
												.toString(), 2);
						throw new ParseException(line, i);
					}
				}

				sm.mobile = objStrs[3].trim();
				Long.parseLong(sm.mobile);
				sm.content = JString.GetString(objStrs[4].trim(), 0);
			}
		} catch (Exception e) {
			if (e instanceof NumberFormatException) {
			}

			throw new ParseException(line, idx);
		}
		SessionBean sb = null;
		List sbList = Server.getAllSessionBean();
		if (sbList != null && !sbList.isEmpty()) {
			for (int i = 0; i < sbList.size(); i++) {
				sb = (SessionBean) sbList.get(i);
				if (sb.getFileTo() != null && sb.getFileTo().equals(bakName)) {
					break;
				}
			}
		}
		// With no sessions at all, sb stays null and eid, userid and password stay unset.
		if (sb != null) {
			sm.eid = sb.getEid();
			sm.userid = sb.getUid();
			sm.password = sb.getPassword();

		}
		return sm;
	}

	/**
	 * Takes eid, userid, password, mobile and content from the first five bar-separated fields of
	 * the line. Extra fields are ignored; fewer than five fields, or any blank field among them,
	 * throws ParseException.
	 */
	private SmToBeSent parseMessageForMuilt(String line) throws ParseException {
		if (line == null)
			return null;
		String[] objStrs = line.split("\\|");
		if (objStrs == null || objStrs.length < 5) {
			TraceFactory
					.getTrace()
					.trace(
							new StringBuffer("[TZCheckingThread] 不能正确读取行： '")
									.append(line).append("'  。").toString(), 2);
			throw new ParseException(line, 0);
		} else {
			for (int i = 0; i < 5; i++) {
				if (objStrs[i] == null || objStrs[i].trim().length() <= 0) {
					TraceFactory
							.getTrace()
							.trace(
									new StringBuffer(
											"[TZCheckingThread] 不能正确读取行： '")
											.append(line).append("'  。")
											.toString(), 2);
					throw new ParseException(line, i);
				}
			}
		}
		SmToBeSent sm = null;

		String sender = null;

		try {

			sm = new SmToBeSent();
			sm.eid = objStrs[0].trim();
			sm.userid = objStrs[1].trim();
			sm.password = objStrs[2].trim();

			sm.mobile = objStrs[3].trim();
			sm.content = JString.GetString(objStrs[4].trim(), 0);

			Long.parseLong(sm.mobile);
		} catch (Exception e) {
			if (e instanceof NumberFormatException) {
			}

			throw new ParseException(line, 0);
		}

		return sm;
	}

	/**
	 * 读取短信文件并把短信写入短信库，每50条写入一次
	 */
	private boolean sendSMSFileToDB(File file, String bakName) throws Exception {
		// Reads the file line by line, fills blank message contents from the last non-empty one
		// and inserts messages in batches. Returns true once the whole file is read, while
		// connection, read and insert errors propagate to run.
		if (file == null) {
			return false;
		}

		Connection conn = null;
		RandomAccessFile raf = null;
		Collection smsList = new ArrayList();

		String line = null;
		try {
			// 获取数据连接
			if (conn == null || conn.isClosed()) {
				conn = SmDatabase.getConnection();
			}

			// Opened read-only; RandomAccessFile.readLine turns each byte into one char.
			raf = new RandomAccessFile(file, "r");
			String content = "";
			int number = 0;
			String pre_con = "";
			SmToBeSent sm = null;
			int lineCount = 0;
			int lineSucceed = 0;
			do {
				line = raf.readLine();// 读取文件
				if (line == null) {
					break;
				}
				lineCount++;
				try {
					sm = parseMessage(line, bakName);
					// A line with empty content reuses the previous non-empty content, so
					// "13800000001" after "13800000000|hello" is sent "hello"; empty-content lines
					// before any content are skipped.
					if (sm.content != null && !sm.content.trim().equals("")) {
						pre_con = sm.content;
					} else {
						// 短信内容以上一条短信为准
						if (pre_con == null || pre_con.equals("")) {
							// continue jumps to the loop test, so a skipped line does not advance
							// the batch counter.
							continue;
						} else {
							sm.content = pre_con;
						}
					}
					smsList.add(sm);
					lineSucceed++;
					// 把短信加到通知列表
				} catch (ParseException e) {
					// ignore this message
					TraceFactory
							.getTrace()
							.trace(
									new StringBuffer(
											"[TZCheckingThread] 文件'")
											.append(file.getName()).append(
													"' 不能读取第 ").append(
													lineCount).append(" 行: '")
											.append(line).append("'  。")
											.toString(), 4);
				}

				/* 每50条插入一次数据库 */
				if (++number == 50) {
					// number counts every line that reaches this point, including unparsable ones,
					// so a batch can hold fewer than 50 messages; alive() is reported after each
					// batch.
					if (smsList.size() > 0) {
						// 把短信写入短信库
						SmDatabase.AddSmToBeSent(conn, smsList);
					}
					number = 0;
					if (smsList != null)
						smsList.clear();
					alive();
				}
			} while (line != null);
			// Flushes the remainder, e.g. 120 counted lines give batches at 50 and 100 and a final
			// one here.
			if (smsList.size() > 0) {
				// 把短信写入短信库
				SmDatabase.AddSmToBeSent(conn, smsList);
			}
			TraceFactory
					.getTrace()
					.trace(
							new StringBuffer("[TZCheckingThread] 读取文件 '")
									.append(file.getName()).append("' 总行数：")
									.append(lineCount).append("，有效行数：")
									.append(lineSucceed).append("  。")
									.toString(), 2);
		} finally {
			// The finally block closes the file, commits whatever was inserted, even when an
			// exception leaves the loop, and then closes the connection; each step swallows its
			// own errors.
			try {
				// 关闭文件
				raf.close();
			} catch (Exception e) {
			}
			try {
				// 提交数据修改
				if (conn != null)
					conn.commit();
			} catch (Exception e) {
			}

			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * Reads the enable flag and the poll interval once, so a running thread does not pick up
	 * changes to them. If GB_CHECKING_ENABLE is false, the loop is skipped and the exit message is
	 * logged at once.
	 */
	public void run() {
		TZFilter filter = new TZFilter();

		initFilePath();
		Exception excp = null;
		// 通知检查线程状态
		alive();
		boolean GB_CHECKING_ENABLE = Main.getCfg().readBoolean(
				"GB_CHECKING_ENABLE");
		int time = Main.getCfg().readInt(
				"BOARDCAST_CHECKING_INTERVAL",
				2000);
		while (!bTerminal && GB_CHECKING_ENABLE) {
			try {
				File[] file = null;
				String sPath1 = Main.getCfg().readString(
						"BOARDCAST_INFO_DIRECTORY",
						"messages");

				// The three lists are parallel: entry i of each gives a watched directory name,
				// its backup name and its backup level.
				List[] arrayList = Server.getSendMsgDir();

				List dirName = arrayList[0];
				List toName = arrayList[1];
				List lerverName = arrayList[2];
				String bakName = "";
				String lerver = "";

				if (dirName != null && !dirName.isEmpty()) {
					file = new File[dirName.size()];
					for (int i = 0; i < dirName.size(); i++) {
						// The source path is built from BOARDCAST_INFO_DIRECTORY each pass and
						// joined with File.separator, not with the oldPath set by initFilePath.
						file[i] = new File(new StringBuffer(String
								.valueOf(sPath1)).append(File.separator).append(
								(String) dirName.get(i)).toString());
						// Missing watched directories are created, since listFiles on a missing
						// directory returns null.
						if (!file[i].exists())
							file[i].mkdirs();
					}
					dirName.clear();
					dirName = null;
				}

				if (file != null) {
					for (int i = 0; i < file.length; i++) {
						if (toName != null)
							bakName = (String) toName.get(i);
						if (lerverName != null)
							lerver = (String) lerverName.get(i);

						// TZFilter accepts every name, so subdirectories are listed too and
						// skipped below.
						File[] fs = file[i].listFiles(filter);
						if (fs != null && fs.length > 0) {

							for (int t = 0; t < fs.length; t++) {
								alive();
								// Termination is checked per file, so a pass stops between files
								// rather than inside one.
								if (bTerminal)
									break;
								if (fs[t].isDirectory()) {
									continue;
								}
								// The file is moved before it is read, so once moved it is not
								// listed again on later passes, even if loading it fails.
								File newFile = moveFile(fs[t], bakName, lerver);
								// 将文件移到备份文件夹下
								if (newFile != null) {
									sendSMSFileToDB(newFile, bakName);
									// 处理短信文件
								} else {
									TraceFactory.getTrace().trace(
											new StringBuffer(
													"[TZCheckingThread] wait ")
													.append(fs[t].getName())
													.append(" to send.")
													.toString(), 2);
								}
							}
						}
						fs = null;
					}
					if (toName != null) {
						toName.clear();
						toName = null;
					}
					if (lerverName != null) {
						lerverName.clear();
						lerverName = null;
					}
				}
			} catch (Exception e) {
				// Any error ends only the current pass; the loop sleeps and polls again.
				TraceFactory.getTrace().trace(
						"TZCheckingThread " + e.toString(), 8);
				TraceFactory.getTrace().trace(e, 8);
			}
			try {
				sleep(time, 1000);
			} catch (InterruptedException e) {
			}
		}
		TraceFactory.getTrace().trace(
				"TZCheckingThread abnormal exit ************************", 2);
	}
}
