// Stand-in for com.alteto.meip.util.log.TraceFactory from the maker's utility library (not published): the same tracer as com.haibo.log.TraceFactory.
package com.alteto.meip.util.log;

public class TraceFactory extends com.haibo.log.TraceFactory {
}
