package app.dashboard.adapter;

/**
 * The user's plan, from the "role" string the server returns at login ("free" is the app's
 * default_role, "gold" a storage upgrade, "platinum" the business plan). toString gives back that
 * role string, which is passed on in intents.
 */
public enum PlanTier {
    FREE("free"),
    GOLD("gold"),
    PLATINUM("platinum");

    private final String role;

    PlanTier(String role) {
        this.role = role;
    }

    /**
     * Matches the role ignoring case, as the login code does; null or an unknown role gives null.
     */
    public static PlanTier fromString(String role) {
        for (PlanTier tier : values()) {
            if (tier.role.equalsIgnoreCase(role)) {
                return tier;
            }
        }
        return null;
    }

    /**
     * Returns the lower-case role, not name(), so turn the intent value back into a tier with
     * fromString, not valueOf.
     */
    @Override
    public String toString() {
        return role;
    }
}
