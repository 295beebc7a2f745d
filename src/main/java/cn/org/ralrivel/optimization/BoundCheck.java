/*
 * Lets callers veto a gene; AEAMin redraws it or reapplies its operator until accept returns true.
 */
package cn.org.ralrivel.optimization;

public interface BoundCheck
{
	public boolean accept(geneDouble gene);
}
