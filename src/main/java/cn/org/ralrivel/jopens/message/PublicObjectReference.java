/*
 * Empty serializable base type that the id-reference message classes extend.
 */
package cn.org.ralrivel.jopens.message;

import java.io.Serializable;

public class PublicObjectReference implements Serializable {
	public PublicObjectReference() {
		super();
	}

}
