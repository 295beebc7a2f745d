/*
 * Holds the sorted names of one directory's entries and walks them as a ring: a cursor moves
 * forward or back with wrap-around, can be set to a named entry, and can drop the entry under it.
 * setDiretory fills the list; the one-argument constructor calls it.
 */
package cn.org.ralrivel.util;

import cn.org.ralrivel.sort.ShellSorter;
import cn.org.ralrivel.sort.Sorter;
import cn.org.ralrivel.sort.StringSortTool;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;

public class FilesVector {
	String dir = "";
	Vector files = new Vector(50, 50);
	int curIndex = 0;
static Logger logger = Logger.getLogger(FilesVector.class.getName());
	public FilesVector() {
	}

	public FilesVector(String adir) {
		dir = adir;
		setDiretory(adir);
	}

	public String getDirectory() {
		return dir;
	}

	public void setDiretory(String adir) {
		this.dir = adir;
		File afile = new File(dir);

		if (afile.isDirectory() == false) {
			logger.warn("In FilesVector.setDirectory(),dir must be Directory");
			logger.warn("In FilesVector.setDirectory(),adir= " + adir);
			// Exits the whole process with status -3 instead of throwing.
			System.exit(-3);
		}

		String list[] = afile.list();
		StringSortTool tool = new StringSortTool();

		// Use a Shellsort
		Sorter sort = new ShellSorter();
		sort.Sort(list, tool);

		files.removeAllElements();

		for (int i = 0; i < list.length; i++) {           
			files.addElement(list[i]);
		}
          
	}

	public String getLastFile() {
		return (String) files.lastElement();
	}

	public void setCurrentFile(String afile) {
		curIndex = files.indexOf(afile);
	}

	public String getNextFile() {
		curIndex++;
		// Wraps from the last entry to 0; a cursor of -1 (name not found) also lands on 0.
		curIndex %= files.size();

		return (String) files.elementAt(curIndex);
	}

	public String getPreFile() {
		curIndex--;
		// Java's % keeps the sign, so size is added first: with 5 entries, index 0 becomes 4.
		curIndex += files.size();
		curIndex %= files.size();

		return (String) files.elementAt(curIndex);
	}

	public void removeCurrentFile() {
		if (curIndex < 0) {
			return;
		}
		files.removeElementAt(curIndex);
		if (files.isEmpty()) {
			curIndex = 0;
			return;
		}
		// Steps back one so getNextFile returns the entry that followed the removed one; with 4
		// left and cursor 0 it becomes 3, then wraps to 0.
		curIndex--;
		curIndex += files.size();
		curIndex %= files.size();
	}
}
