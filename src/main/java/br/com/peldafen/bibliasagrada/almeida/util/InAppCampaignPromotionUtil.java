/*
 * Pure checks on a PromotionItem. Two compare its window with the current time; the rest compare
 * its free flag, or its id, key or title, with a given value.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import br.com.peldafen.bibliasagrada.almeida.model.PromotionItem;

/**
 * The rules behind the promotion predicates; each is false for a null item.
 */
public abstract class InAppCampaignPromotionUtil {

    /** Now lies between start and end, both included. */
    public static boolean isActivePromotion(PromotionItem p) {
        long now = System.currentTimeMillis();
        // A promotion that has not yet started is neither active nor expired; expired needs the
        // end strictly before now.
        return p != null && p.getStartTime() <= now && now <= p.getEndTime();
    }

    public static boolean isExpiredPromotion(PromotionItem p) {
        return p != null && p.getEndTime() < System.currentTimeMillis();
    }

    public static boolean isFreePromotion(PromotionItem p) {
        return p != null && p.isFree();
    }

    public static boolean matchesId(String id, PromotionItem p) {
        // Calls equals on the item's value, so a null id argument never matches.
        return p != null && p.getId() != null && p.getId().equals(id);
    }

    public static boolean matchesKey(String key, PromotionItem p) {
        return p != null && p.getKey() != null && p.getKey().equals(key);
    }

    public static boolean matchesTitle(String title, PromotionItem p) {
        return p != null && p.getTitle() != null && p.getTitle().equals(title);
    }
}
