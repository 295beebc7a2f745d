/*
 * Travel-time table whose constructor loads the table named JB_Trval_Time_Table.
 */
package cn.org.ralrivel.seis.location;

public final class JBTable
      extends TravelTimeTable {


	public JBTable() {
		readTableIN("JB_Trval_Time_Table");
	}
}
