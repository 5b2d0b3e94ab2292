/*
 * An empty abstract class with no members, so it cannot be instantiated.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

public abstract class PlaceholderBaseY {
}
