/*
 * Adapts InAppCampaignPromotionUtil.isFreePromotion to a Predicate, so it can be used wherever a
 * Predicate of PromotionItem is expected.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import br.com.peldafen.bibliasagrada.almeida.model.PromotionItem;

import java.util.function.Predicate;

public final class FreePromotionPredicate implements Predicate<PromotionItem> {
    @Override
    public final boolean test(final PromotionItem p) {
        return InAppCampaignPromotionUtil.isFreePromotion(p);
    }
}
