/*
 * Holds one location run's input and result, and saves or loads the pair with Java serialization.
 * Loading filters every class named in the stream through isAllowedClass before resolving it.
 * compareTo orders files by the located origin time, or by the first arrival when there is no
 * result.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.location.InputInfoForLoc;
import cn.org.ralrivel.seis.location.OutputInfoForLoc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class ResFile implements Serializable, Comparable {
	static Logger logger = Logger.getLogger(ResFile.class);
	static final long serialVersionUID = 6998920899305263464L;
	private InputInfoForLoc inputInfoForLoc;
	private OutputInfoForLoc outputInfoForLoc;

	public void setResFileData(InputInfoForLoc inputInfoForLoc,
			OutputInfoForLoc outputInfoForLoc) {
		this.inputInfoForLoc = inputInfoForLoc;
		this.outputInfoForLoc = outputInfoForLoc;
	}

	public void setInputInfoForLoc(InputInfoForLoc newInputInfoForLoc) {
		inputInfoForLoc = newInputInfoForLoc;
	}

	public InputInfoForLoc getInputInfoForLoc() {
		return inputInfoForLoc;
	}

	public void setOutputInfoForLoc(OutputInfoForLoc newOutputInfoForLoc) {
		outputInfoForLoc = newOutputInfoForLoc;
	}

	public OutputInfoForLoc getOutputInfoForLoc() {
		return outputInfoForLoc;
	}

	/**
	 * Any failure, including a rejected class, is logged and yields null.
	 */
	public static ResFile loadResFile(String fileName) {
		ResFile ret = null;
		try {
			FileInputStream In = new FileInputStream(fileName);
			BufferedInputStream BufferedIn = new BufferedInputStream(In, 4096);
			ObjectInputStream ois = new ObjectInputStream(BufferedIn) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Names outside the allowed prefixes raise InvalidClassException, which aborts
					// readObject.
					if (!isAllowedClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"unexpected class in res file");
					}
					return super.resolveClass(desc);
				}
			};
			ret = (ResFile) ois.readObject();
			ois.close();
		} catch (Exception ex) {
			logger.warn("Trouble reading " + fileName, ex);
			ret = null;
		}
		return ret;
	}

	/**
	 * Array class names are unwrapped, for example "[[Lcn.org.ralrivel.X;" becomes "cn.org.ralrivel.X".
	 * Primitive arrays like "[I" are accepted outright, while other names must lie under
	 * cn.org.ralrivel. or java.
	 */
	private static boolean isAllowedClass(String name) {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') {
			i++;
		}
		if (i > 0) {
			// Only brackets, or a primitive code after them such as "[[D", means a primitive
			// array.
			if (i >= name.length() || name.charAt(i) != 'L') {
				return true;
			}
			// Drops the leading brackets, the 'L' and the trailing ';'.
			name = name.substring(i + 1, name.length() - 1);
		}
		return name.startsWith("cn.org.ralrivel.") || name.startsWith("java.");
	}

	/**
	 * Returns true only after the write and both closes finish without an IOException.
	 */
	public static boolean saveResFile(ResFile resFile, String fileName) {
		boolean ret = false;
		try {
			FileOutputStream Out = new FileOutputStream(fileName);
			BufferedOutputStream BufferedOut = new BufferedOutputStream(Out,
					4096);

			ObjectOutputStream oos = new ObjectOutputStream(BufferedOut);
			oos.writeObject(resFile);
			oos.flush();
			BufferedOut.close();
			Out.close();
			ret = true;
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			ret = false;
		}
		return ret;
	}

	/**
	 * Each side uses its result's origin time when it has a result, otherwise the first phase of
	 * the first station list. A located file is therefore compared with an unlocated one by origin
	 * time against arrival time.
	 */
	public int compareTo(Object o) {
		ResFile res = (ResFile) o;
		Date thisDate = (this.getOutputInfoForLoc() == null) ? ((Phase) this
				.getInputInfoForLoc().getStnPhases()[0].elementAt(0))
				.getPhaseTime() : this.getOutputInfoForLoc().getSource()
				.originTime;
		Date anDate = (res.getOutputInfoForLoc() == null) ? ((Phase) res
				.getInputInfoForLoc().getStnPhases()[0].elementAt(0))
				.getPhaseTime() : res.getOutputInfoForLoc().getSource()
				.originTime;
		return thisDate.compareTo(anDate);
	}
}
