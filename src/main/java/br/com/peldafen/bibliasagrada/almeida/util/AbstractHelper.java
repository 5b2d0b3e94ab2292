/*
 * Declares an empty abstract class with no fields or methods.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

public abstract class AbstractHelper {
}
