/**
 * A footballer, read from the player files (CalendarScreen.searchPlayers) or made as a youth
 * player, and saved by CalendarScreen.writeRecord/readRecord.
 *
 * stats holds the 12 data bytes of the player files:
 * [0] position in the high nibble (0 keeper, 1 defender, 2 midfielder, 3 forward) and side in
 * the low nibble, [1] second position (same code, -1 none), [2] unused, [3] attacking,
 * [4] defending, [5]..[8] the other four trained skills, [9] injury chance out of 500 per match,
 * [10] form, [11] age.
 */
public final class Profile {

    public String name;
    /** ids[0] is the player's code in the player files; youth players get 0, -1 ... -9. */
    public int[] ids;
    /** Transfer value in thousands, read as price & 0xffff. */
    public short price;
    /** The kind byte of the player files, kept only to be saved. */
    public byte kind;
    /** Club id. */
    public int team;
    /** Index in the club's squad: CalendarScreen's per-player arrays are indexed by it. */
    public byte slot;
    public byte[] stats;
    /** Kicks with the right foot; left-footed players are drawn with the mirrored kit sheet. */
    public boolean rightSided;
    /** Sent off in the match being played: no substitution, goal or second card. */
    public boolean suspended;

    /**
     * The player's strength at his main position, 0..99: the skill the team strength takes for
     * that position (defending for keepers and defenders, attacking for forwards, both halves for
     * midfielders, as CalendarScreen.lineupStrength counts it) weighted 2 to 1 against the mean of
     * the other four trained skills. Shown as the rating, used as the price of a youth player
     * (x 10), his wage rank (over 40), the lineup order, other clubs' interest (against their
     * rating / 100) and the squad strength sum.
     * Example: a forward with attacking 70 and skills 40, 50, 60, 50 gives (140 + 50) / 3 = 63.
     */
    public int getRating() {
        byte[] s = stats;
        int core;
        // A byte with its top bit set shifts to a negative value and falls into default, so it is
        // rated as a forward.
        switch (s[0] >> 4) {
            case 0:
            case 1:
                core = s[4];
                break;
            case 2:
                // Midfielders take the mean of attacking and defending, rounded down.
                core = (s[3] + s[4]) >> 1;
                break;
            default:
                core = s[3];
                break;
        }
        // Both divisions truncate; with skills in 0..99 the rating stays within 0..99. Example: a
        // keeper with defending 80 and skills 30, 30, 30, 31 gives (160 + 30) / 3 = 63.
        return (core * 2 + (s[5] + s[6] + s[7] + s[8]) / 4) / 3;
    }
}
