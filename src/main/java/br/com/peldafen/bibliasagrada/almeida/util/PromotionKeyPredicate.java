/*
 * Holds one key and adapts InAppCampaignPromotionUtil.matchesKey to a Predicate, so each test
 * checks a promotion item against that fixed key.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import br.com.peldafen.bibliasagrada.almeida.model.PromotionItem;

import java.util.function.Predicate;

public final class PromotionKeyPredicate implements Predicate<PromotionItem> {
    public final String key;
    public PromotionKeyPredicate(final String key) {
        this.key = key;
    }
    @Override
    public final boolean test(final PromotionItem p) {
        return InAppCampaignPromotionUtil.matchesKey(key, p);
    }
}
