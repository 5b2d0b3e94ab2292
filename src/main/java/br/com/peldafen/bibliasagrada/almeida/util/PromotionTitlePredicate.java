/*
 * Holds one title and adapts InAppCampaignPromotionUtil.matchesTitle to a Predicate, so each test
 * checks a promotion item against that fixed title.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import br.com.peldafen.bibliasagrada.almeida.model.PromotionItem;

import java.util.function.Predicate;

public final class PromotionTitlePredicate implements Predicate<PromotionItem> {
    public final String title;
    public PromotionTitlePredicate(final String title) {
        this.title = title;
    }
    @Override
    public final boolean test(final PromotionItem p) {
        return InAppCampaignPromotionUtil.matchesTitle(title, p);
    }
}
