/*
 * Holds a static prepare hook with an empty body; the notification channel setup calls it first.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

public abstract class NotificationSetup {
    public static void prepare() {
    }
}
