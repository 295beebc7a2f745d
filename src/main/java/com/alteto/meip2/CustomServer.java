/*
 * Base for server classes: it keeps a configuration file path, a Properties set for lookups and an
 * id, plus helpers for property lookup, charset conversion and closing JDBC resources. _props is
 * not loaded here, and until it is set, lookups return the default or null.
 */
package com.alteto.meip2;

import com.haibo.util.common.JString;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * 服务基类
 */
public class CustomServer {

	private String _eid = null;
	/** 环境属性 */
	protected Properties _props = null;
	protected String _drv = null;
	private String cfg_filename = null;

	protected CustomServer() {

	}

	protected CustomServer(String cfg) {
		setConfigFilename(cfg);
	}

	/**
	 * A name without the platform separator is placed under conf, so "app.properties" becomes
	 * "conf/app.properties" on Unix; a null name becomes "conf/null" through string concatenation.
	 */
	protected void setConfigFilename(String fileName) {
		if (fileName == null || fileName.indexOf(File.separator) == -1) {
			this.cfg_filename = ("conf" + File.separator + fileName);
		} else {
			this.cfg_filename = fileName;
		}
	}

	protected String getConfigFilename() {
		return this.cfg_filename;
	}

	/**
	 * 获取环境属性
	 * 
	 * @param key
	 *            属性名
	 * @param _default
	 *            默认值
	 * @return 属性值
	 */
	protected String getProperty(String key, String _default) {
		// With no properties loaded, the default is returned as given, without going through
		// JString.GetString.
		if (this._props == null) {
			return _default;
		}
		String prop = this._props.getProperty(key, _default);
		return JString.GetString(prop, 0);
	}

	/**
	 * 获取环境属性
	 * 
	 * @param key
	 *            属性名
	 * @return 属性值
	 */
	protected String getProperty(String key) {
		if (this._props == null) {
			return null;
		}
		String prop = this._props.getProperty(key, null);
		return JString.GetString(prop, 0);
	}

	/**
	 * 当 DATASOURCE_CHARACTER_ENCODE 为 true 时，在 8859_1 与平台默认编码之间转换字符串
	 */
	protected String encode(String param, int code_method) {
		// Code 0 reads the string's ISO-8859-1 bytes in the platform default charset, code 1 does
		// the reverse, and other codes return it unchanged. An exception, such as from a null
		// param, leaves the result null.
		String result = null;
		byte[] bytes = null;
		if (!("true".equalsIgnoreCase(getProperty(
				"DATASOURCE_CHARACTER_ENCODE", null)))) {
			return param;
		}

		try {
			if (code_method == 0) {
				bytes = param.getBytes("8859_1");
				result = new String(bytes);
			} else if (code_method == 1) {
				bytes = param.getBytes();
				result = new String(bytes, "8859_1");
			} else {
				result = param;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 清除动作
	 * 
	 * @param conn
	 *            数据库连接
	 * @param stmt
	 *            数据库操作
	 * @param rs
	 *            数据集
	 */
	protected void cleanup(Connection conn, Statement stmt, ResultSet rs) {
		// Each close has its own try, so a failure on one resource does not stop the others from
		// closing.
		try {
			if (rs != null)
				rs.close();
		} catch (Exception e) {
		}

		try {
			if (stmt != null)
				stmt.close();
		} catch (Exception e) {
		}

		try {
			if (conn != null)
				conn.close();
		} catch (Exception e) {
		}
	}

	public String getEid() {
		return this._eid;
	}

	public void setEid(String eid) {
		this._eid = eid;
	}
}
