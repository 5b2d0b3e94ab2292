/*
 * Declares an empty abstract class with no members, which cannot be instantiated.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

public abstract class BaseUtil {
}
