/*
 * Declares an empty class with no fields or methods.
 */
package cn.org.ralrivel.util;

public class TestReadWrite {
}
