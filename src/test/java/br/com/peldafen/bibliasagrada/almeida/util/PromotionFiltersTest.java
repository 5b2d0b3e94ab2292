/*
 * Tests the promotion predicates against four items built around the current time: one running
 * now, one ended, one not yet started, and one running and marked free. keep filters the fixed
 * list in its order, so each expected list must keep that order too.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import br.com.peldafen.bibliasagrada.almeida.model.PromotionItem;

public class PromotionFiltersTest {

    private static final long HOUR = 3600000L;
    private final long now = System.currentTimeMillis();
    /**
     * The arguments are id, key, title, start time, end time and the free flag, as the predicate
     * tests below match them.
     */
    private final PromotionItem active = new PromotionItem("1", "natal", "Natal", now - HOUR, now + HOUR, false);
    private final PromotionItem expired = new PromotionItem("2", "pascoa", "Páscoa", now - 3 * HOUR, now - HOUR, false);
    private final PromotionItem future = new PromotionItem("3", "ano-novo", "Ano Novo", now + HOUR, now + 3 * HOUR, false);
    private final PromotionItem free = new PromotionItem("4", "gratis", "Grátis", now - HOUR, now + HOUR, true);
    private final List<PromotionItem> all = Arrays.asList(active, expired, future, free);

    private List<PromotionItem> keep(Predicate<PromotionItem> predicate) {
        return all.stream().filter(predicate).collect(Collectors.toList());
    }

    @Test
    public void timeAndPricePredicatesKeepTheRightItems() {
        // The active predicate checks only the time window, so the free item passes too, while the
        // future item is excluded.
        assertEquals(Arrays.asList(active, free), keep(new ActivePromotionPredicate()));
        assertEquals(Arrays.asList(expired), keep(new ExpiredPromotionPredicate()));
        assertEquals(Arrays.asList(free), keep(new FreePromotionPredicate()));
    }

    @Test
    public void idKeyAndTitlePredicatesKeepOnlyTheMatch() {
        assertEquals(Arrays.asList(expired), keep(new PromotionIdPredicate("2")));
        assertEquals(Arrays.asList(future), keep(new PromotionKeyPredicate("ano-novo")));
        assertEquals(Arrays.asList(free), keep(new PromotionTitlePredicate("Grátis")));
        // Title matching does not ignore case: "natal" does not match the title "Natal".
        assertEquals(0, keep(new PromotionTitlePredicate("natal")).size());
    }

    @Test
    public void aNullItemPassesNoPredicate() {
        for (Predicate<PromotionItem> p : Arrays.<Predicate<PromotionItem>>asList(new ActivePromotionPredicate(),
                new ExpiredPromotionPredicate(), new FreePromotionPredicate(), new PromotionIdPredicate("1"),
                new PromotionKeyPredicate("natal"), new PromotionTitlePredicate("Natal"))) {
            // Every predicate returns false for a null item rather than throwing.
            assertFalse(p.test(null));
        }
    }
}
