/*
 * Holds one id and adapts InAppCampaignPromotionUtil.matchesId to a Predicate, so each test checks
 * a promotion item against that fixed id.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import br.com.peldafen.bibliasagrada.almeida.model.PromotionItem;

import java.util.function.Predicate;

public final class PromotionIdPredicate implements Predicate<PromotionItem> {
    public final String id;
    public PromotionIdPredicate(final String id) {
        this.id = id;
    }
    @Override
    public final boolean test(final PromotionItem p) {
        return InAppCampaignPromotionUtil.matchesId(id, p);
    }
}
