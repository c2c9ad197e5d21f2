/*
 * Records one chain of a round as an ordered list of prompt and build entries under a fixed owner,
 * with each entry tagged by its author. Entries are only appended. The latest lookups search from
 * the end, so an alternating chain yields the newest prompt and the newest build.
 */
package dev.melvotec.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Album {
    private final UUID ownerId;
    private final String ownerName;
    private final List<Entry> entries = new ArrayList<>();

    public Album(UUID ownerId, String ownerName) {
        this.ownerId = ownerId;
        this.ownerName = ownerName;
    }

    public void addPrompt(UUID authorId, String authorName, String prompt) {
        entries.add(new PromptEntry(authorId, authorName, prompt));
    }

    public void addBuild(UUID builderId, String builderName, Plot plot) {
        entries.add(new BuildEntry(builderId, builderName, plot));
    }

    /**
     * Scanning backwards returns the most recent prompt even when builds follow it. It throws if
     * no prompt has been added.
     */
    public PromptEntry latestPrompt() {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i) instanceof PromptEntry prompt) {
                return prompt;
            }
        }
        throw new IllegalStateException("Album has no prompt yet");
    }

    public BuildEntry latestBuild() {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i) instanceof BuildEntry build) {
                return build;
            }
        }
        throw new IllegalStateException("Album has no build yet");
    }

    public UUID ownerId() {
        return ownerId;
    }

    public String ownerName() {
        return ownerName;
    }

    /**
     * A read-only view over the live list: later additions show through, but callers cannot modify
     * it.
     */
    public List<Entry> entries() {
        return Collections.unmodifiableList(entries);
    }

    /**
     * Sealed, so code matching on an Entry has exactly two cases to handle, PromptEntry and
     * BuildEntry.
     */
    public sealed interface Entry permits PromptEntry, BuildEntry {
        UUID authorId();

        String authorName();
    }

    public record PromptEntry(UUID authorId, String authorName, String text) implements Entry {
    }

    public record BuildEntry(UUID authorId, String authorName, Plot plot) implements Entry {
    }
}
