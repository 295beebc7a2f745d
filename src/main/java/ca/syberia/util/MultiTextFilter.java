/*
 * Accepts text when any pattern in the stored filter string, split at commas and spaces, matches
 * it through TextFilter.match; with no patterns, false is returned.
 */
package ca.syberia.util;

import java.util.StringTokenizer;

public class MultiTextFilter extends TextFilter {

	public MultiTextFilter(String filter, String name) {
		super(filter, name);
	}
	
	public MultiTextFilter(String filter) {
		this(filter, filter);
	}
	
	public boolean accepts(String text) {
		StringTokenizer st = new StringTokenizer(getFilter(), ", ");
		while (st.hasMoreTokens())
		{
			String filter = st.nextToken();
			if (TextFilter.match(filter, text)) return true;			
		}
		return false;
	}
}
