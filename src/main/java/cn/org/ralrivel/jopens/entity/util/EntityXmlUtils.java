/*
 * Converts objects to and from XML with Castor, driven by a mapping.xml resource looked up in the
 * package of the target class. Each call builds a fresh Mapping and Unmarshaller or Marshaller, so
 * calls share no state and need no setup order. Reads return the parsed object, or null when
 * Castor reports a validation, marshalling or mapping error. Writes return true, or false on those
 * same errors. Those three errors are logged as warnings, while I/O errors propagate to the
 * caller.
 */
package cn.org.ralrivel.jopens.entity.util;

import cn.org.ralrivel.jopens.entity.EventInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.log4j.Logger;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class EntityXmlUtils {
	static Logger logger = Logger.getLogger(EntityXmlUtils.class);

	/**
	 * Parses one EventInfo using the mapping.xml beside the EventInfo class. The stream is closed
	 * only after a successful unmarshal; on a caught error it stays open and the caller must close
	 * it.
	 */
	public static EventInfo readEventInfo(InputStream reader)
			throws java.io.IOException {
		EventInfo eventInfo = null;
		try {
			Mapping mapping = new Mapping();
			mapping.loadMapping(EventInfo.class.getResource("mapping.xml")); // 需要能正确读取mapping.xml
			Unmarshaller unmarshaller = new Unmarshaller(EventInfo.class);
			unmarshaller.setMapping(mapping);
			eventInfo = (EventInfo) unmarshaller.unmarshal(new InputSource(
					reader));
			reader.close();
		} catch (ValidationException vEx) {
			logger.warn(vEx.getMessage(), vEx);
		} catch (MarshalException marEx) {
			logger.warn(marEx.getMessage(), marEx);
		} catch (MappingException mEx) {
			logger.warn(mEx.getMessage(), mEx);
		}
		return eventInfo;
	}

	/**
	 * Writes eventInfo as UTF-8 XML without namespace declarations or xsi:type attributes; the
	 * stream is not closed here, so the caller still owns it.
	 */
	public static boolean writeEventInfo(OutputStream writer,
			EventInfo eventInfo) throws java.io.IOException {
		boolean ret = false;
		try {
			Mapping mapping = new Mapping();
			mapping.loadMapping(EventInfo.class.getResource("mapping.xml"));

			String encoding = "UTF-8";
			// The same encoding name goes to both the writer and the marshaller, so the bytes
			// written match the encoding declared in the XML header.
			OutputStreamWriter osw = new OutputStreamWriter(writer, encoding);
			Marshaller marshaller = new Marshaller(osw);
			marshaller.setEncoding(encoding);
			marshaller.setMapping(mapping);
			// With xsi:type also suppressed, the output carries no runtime type hints, so reading
			// it back depends on mapping.xml naming the classes.
			marshaller.setSuppressNamespaces(true);
			marshaller.setSuppressXSIType(true);
			marshaller.marshal(eventInfo);
			ret = true;
		} catch (ValidationException vEx) {
			logger.warn(vEx.getMessage(), vEx);
			ret = false;
		} catch (MarshalException marEx) {
			logger.warn(marEx.getMessage(), marEx);
			ret = false;
		} catch (MappingException mEx) {
			mEx.printStackTrace();
			logger.warn(mEx.getMessage(), mEx);
			ret = false;
		}
		return ret;
	}

	/**
	 * Generic form of readEventInfo. The mapping comes from the package of clazz, and the result
	 * is cast unchecked to T, so a mismatch between clazz and T shows up as a ClassCastException
	 * at the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T read(InputStream reader, Class clazz)
			throws java.io.IOException {
		T t = null;
		try {
			Mapping mapping = new Mapping();
			mapping.loadMapping(clazz.getResource("mapping.xml")); // 需要能正确读取mapping.xml
			Unmarshaller unmarshaller = new Unmarshaller(clazz);
			unmarshaller.setMapping(mapping);
			t = (T) unmarshaller.unmarshal(new InputSource(reader));
			reader.close();
		} catch (ValidationException vEx) {
			logger.warn(vEx.getMessage(), vEx);
		} catch (MarshalException marEx) {
			logger.warn(marEx.getMessage(), marEx);
		} catch (MappingException mEx) {
			logger.warn(mEx.getMessage(), mEx);
		}
		return t;
	}

	/**
	 * Generic counterpart of writeEventInfo: clazz only selects which mapping.xml to load, while o
	 * is the object that gets marshalled.
	 */
	@SuppressWarnings("unchecked")
	public static <T> boolean write(OutputStream writer, T o, Class clazz)
			throws java.io.IOException {
		boolean ret = false;
		try {
			Mapping mapping = new Mapping();
			mapping.loadMapping(clazz.getResource("mapping.xml"));

			String encoding = "UTF-8";
			OutputStreamWriter osw = new OutputStreamWriter(writer, encoding);
			Marshaller marshaller = new Marshaller(osw);
			marshaller.setEncoding(encoding);
			marshaller.setMapping(mapping);
			marshaller.setSuppressNamespaces(true);
			marshaller.setSuppressXSIType(true);
			marshaller.marshal(o);
			ret = true;
		} catch (ValidationException vEx) {
			logger.warn(vEx.getMessage(), vEx);
			ret = false;
		} catch (MarshalException marEx) {
			logger.warn(marEx.getMessage(), marEx);
			ret = false;
		} catch (MappingException mEx) {
			mEx.printStackTrace();
			logger.warn(mEx.getMessage(), mEx);
			ret = false;
		}
		return ret;
	}
}
