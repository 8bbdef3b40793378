/*
 * Holds one player's display settings and last update time; defaults builds a fresh record from
 * the caller's privacy, HUD, pin limit and range values, and the Lombok setters let later edits
 * change fields in place.
 */
package vn.ixsalin.crosslocator.constructors;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Tùy chỉnh riêng từng người chơi.
 */
@Builder
@Getter
@Setter
@AllArgsConstructor
public class PlayerPrefsDetail {

    /**
     * Stored as text; defaults fills it from UUID.toString.
     */
    private String playerUuid;

    private PrivacyMode privacyMode;

    private boolean selfVisible;

    private boolean hudEnabled;

    private int maxPinned;

    private boolean showDeath;
    private boolean showBed;
    private boolean showGlobal;

    private int receiveRange;

    private long updatedAt;

    public static PlayerPrefsDetail defaults(UUID playerUuid,
                                             PrivacyMode defaultPrivacy,
                                             boolean defaultHud,
                                             int defaultMaxPinned,
                                             int defaultReceiveRange) {
        // A null playerUuid throws NullPointerException at toString; selfVisible and all three
        // show flags start true whatever the arguments, and updatedAt takes the current wall-clock
        // milliseconds.
        return builder()
                .playerUuid(playerUuid.toString())
                .privacyMode(defaultPrivacy)
                .selfVisible(true)
                .hudEnabled(defaultHud)
                .maxPinned(defaultMaxPinned)
                .showDeath(true)
                .showBed(true)
                .showGlobal(true)
                .receiveRange(defaultReceiveRange)
                .updatedAt(System.currentTimeMillis())
                .build();
    }
}
