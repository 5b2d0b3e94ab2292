/*
 * An immutable value holding a promotion's identity, its validity window and whether it is free.
 * InAppCampaignPromotionUtil compares these fields against the clock and against a given id, key
 * or title.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

/**
 * An in-app campaign promotion, valid from startTime to endTime (epoch ms).
 */
public class PromotionItem {

    private final String id;
    private final String key;
    private final String title;
    private final long startTime;
    private final long endTime;
    /**
     * Read only through isFree, which isFreePromotion checks.
     */
    private final boolean free;

    public PromotionItem(String id, String key, String title, long startTime, long endTime, boolean free) {
        this.id = id;
        this.key = key;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.free = free;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isFree() {
        return free;
    }
}
