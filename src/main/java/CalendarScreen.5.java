import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class CalendarScreen
{
    private Utils util;
    public int state = 1;
    public int subState;
    public static byte[][] sharedData = null;
    private int counter;
    private String title = "";
    private String subtitle = "";
    private int baseX;
    private int baseY;
    public short selectedIndex;
    private boolean dirty;
    private int dragIndex = -1;
    private static int lowerBound = 30;
    private static int upperBound = 40;
    private boolean returnRequested;
    public static boolean loaded = false;
    private char inputChar;
    private Sprite clubLogo;
    private static byte[] sharedBytes;
    private byte ageOffset;
    private Sprite[] frames;
    private Sprite[] icons;
    private Sprite[] cornerSprites;
    private Sprite[] scrollSprites;
    private Sprite cursor;
    private Sprite[] arrowItems;
    private Sprite[] arrowIcons;
    private Sprite[] barIcons;
    private Sprite[] markerSprites;
    private Sprite bannerImage;
    private Sprite badge;
    private Sprite[] bodies;
    private Sprite alarmItem;
    private Sprite crestImage;
    private Sprite[] buttons;
    public byte[][] training;
    public byte[][][] statHistory;
    private Sprite[] buttons2 = null;
    private String[] categoryNames = null;
    private String[][] entryNames = null;
    private String[][] detailRows = null;
    private String[][] entryTooltips = null;
    private byte[][] entryLevels = null;
    private static int[][] entryData = null;
    private Profile[] squad;
    public short[] wages;
    private byte squadSize;
    public String clubName;
    public int clubId;
    public short reputation;
    public int currentDay;
    public short totalSpent;
    public int money;
    private static int[] teamResourceIds = {6, 7, 8, 9, 10, 11, 12};
    // five ints per offer: flags, target, offered amount, asked amount, fee
    public int[] offers = new int[50];
    public String[] offerNames = new String[10];
    public byte difficulty;
    private byte[] categorySizes;
    private short[][] matchTable;
    private int visibleRows = 7;
    public long teamMaskLow;
    public long teamMaskHigh;
    private int tickCount;
    private Sprite disabledSprite;
    private Sprite mapImage;
    private Sprite frameImage;
    public Profile[] generatedPlayers;
    public Profile[] youthPlayers;
    public int[] facilities;
    public byte[] roles;


    public final void releaseSprites(boolean all)
    {
        frames = null;
        icons = null;
        buttons2 = null;
        crestImage = null;
        arrowItems = null;
        badge = null;
        alarmItem = null;
        cornerSprites = null;
        mapImage = null;
        frameImage = null;
        clubLogo = null;
        buttons = null;

        Utils.clearImage();

        Utils.unloadGlyphSet(1);

        if (all)
        {
            Utils.unloadGlyphSet(3);

            scrollSprites = null;
            cursor = null;
            arrowIcons = null;
            disabledSprite = null;
            barIcons = null;
            markerSprites = null;
            bannerImage = null;
            bodies = null;
        }
    }


    public final void releaseLists()
    {
        categoryNames = null;
        entryNames = null;
        entryData = null;
        detailRows = null;
        entryTooltips = null;
        entryLevels = null;
    }


    private void applyTraining()
    {
        for (int playerIndex = 0; playerIndex < squadSize; playerIndex++) {
            int bonus = 0;
            byte age = squad[playerIndex].stats[11];
            int youngLimit = 23;
            int oldLimit = 33;
            int peakAge = 28;
            // position 0 keeps improving for five more years
            if (squad[playerIndex].stats[0] >> 4 == 0) {
                youngLimit = 28;
                oldLimit = 38;
                peakAge = 33;
            }
            if (age < youngLimit) {
                bonus += 30;
            } else if (age > oldLimit) {
                bonus -= 30;
            } else {
                bonus = 0 + (age - peakAge) * -5;
            }
            byte form;
            if ((form = squad[playerIndex].stats[10]) < 50) {
                bonus -= 30;
            } else if (form > 100) {
                bonus += 30;
            } else {
                bonus += (form - 75) / 5 * 5;
            }
            switch (facilities[1]) {
                case 0:
                    bonus -= 15;
                    break;
                case 1:
                    bonus += 5;
                    break;
                case 2:
                    bonus += 10;
                    break;
                case 3:
                    bonus += 20;
                    break;
                default:
                    break;
            }
            for (int drill = 0; drill < training[playerIndex].length; drill++) {
                if (drill == 0) {
                    int risk = (training[playerIndex][drill] & 0xff) / 10 << 1;
                    if (Utils.random(100) > risk) {
                        applyStrain(squad[playerIndex], true);
                    }
                } else {
                    int chance = bonus + (training[playerIndex][drill] & 0xff) / 10 * 5;
                    if ((training[playerIndex][drill] & 0xff) == 0) {
                        chance -= 70;
                    }
                    int trainsBody = 0;
                    switch (drill - 1) {
                        case 0:
                            trainStat(squad[playerIndex], chance, 5);
                            break;
                        case 1:
                            trainStat(squad[playerIndex], chance, 7);
                            trainsBody = 1;
                            break;
                        case 2:
                            {
                                trainStat(squad[playerIndex], chance, 8);
                                int extraChance = bonus + (training[playerIndex][drill] & 0xff) / 10 * 5;
                                trainStat(squad[playerIndex], extraChance, 6);
                                trainsBody = 1;
                                break;
                            }
                        case 3:
                            {
                                trainStat(squad[playerIndex], chance, 8);
                                int extraChance = bonus + (training[playerIndex][drill] & 0xff) / 10 * 5;
                                trainStat(squad[playerIndex], extraChance, 7);
                                break;
                            }
                        case 4:
                            trainStat(squad[playerIndex], chance, 6);
                            trainsBody = 1;
                            break;
                        case 5:
                            {
                                trainStat(squad[playerIndex], chance, 8);
                                int extraChance = bonus + (training[playerIndex][drill] & 0xff) / 10 * 5;
                                trainStat(squad[playerIndex], extraChance, 3);
                                break;
                            }
                        default:
                            break;
                    }
                    if (trainsBody != 0) {
                        byte position = (byte) (squad[playerIndex].stats[0] >> 4);
                        int firstChance = bonus + (training[playerIndex][drill] & 0xff) / 10 * 5;
                        if (squad[playerIndex].stats[3] > 75) {
                            firstChance -= (squad[playerIndex].stats[3] - 75) / 5 * 10;
                        }
                        if (position != 0 && position != 1) {
                            if (position == 2) {
                                firstChance -= firstChance >> 2;
                            }
                        } else {
                            firstChance >>= 1;
                        }
                        trainStat(squad[playerIndex], firstChance, 3);
                        int secondChance = bonus + (training[playerIndex][drill] & 0xff) / 10 * 5;
                        if (squad[playerIndex].stats[4] > 75) {
                            secondChance -= (squad[playerIndex].stats[4] - 75) / 5 * 10;
                        }
                        if (position == 3) {
                            secondChance >>= 1;
                        } else if (position == 2) {
                            secondChance -= secondChance >> 2;
                        }
                        trainStat(squad[playerIndex], secondChance, 4);
                    }
                }
            }
            // keep the last eight values of stats 3..8, shifting out the oldest when full
            if (statHistory[playerIndex][0][7] == -1) {
                for (int entry = 0; entry < statHistory[playerIndex][0].length; entry++) {
                    if (statHistory[playerIndex][0][entry] == -1) {
                        statHistory[playerIndex][0][entry] = squad[playerIndex].stats[3];
                        statHistory[playerIndex][1][entry] = squad[playerIndex].stats[4];
                        statHistory[playerIndex][2][entry] = squad[playerIndex].stats[5];
                        statHistory[playerIndex][3][entry] = squad[playerIndex].stats[6];
                        statHistory[playerIndex][4][entry] = squad[playerIndex].stats[7];
                        statHistory[playerIndex][5][entry] = squad[playerIndex].stats[8];
                        break;
                    }
                }
            } else {
                for (int row = 0; row < statHistory[playerIndex].length; row++) {
                    System.arraycopy(statHistory[playerIndex][row], 1, statHistory[playerIndex][row], 0, statHistory[playerIndex][row].length - 1);
                }
                statHistory[playerIndex][0][7] = squad[playerIndex].stats[3];
                statHistory[playerIndex][1][7] = squad[playerIndex].stats[4];
                statHistory[playerIndex][2][7] = squad[playerIndex].stats[5];
                statHistory[playerIndex][3][7] = squad[playerIndex].stats[6];
                statHistory[playerIndex][4][7] = squad[playerIndex].stats[7];
                statHistory[playerIndex][5][7] = squad[playerIndex].stats[8];
            }
        }
    }


    private void trainStat(Profile profile, int chance, int statIndex)
    {
        if (profile.stats[statIndex] > 60) {
            chance -= (profile.stats[statIndex] - 60) / 5 * 10;
        }
        int abs;
        if ((abs = Math.abs(chance)) > 75) {
            abs = 75;
        }
        if (Utils.random(100) < abs) {
            setAttribute(profile, statIndex, (byte) (profile.stats[statIndex] + (chance < 0 ? -1 : 1)), null);
        }
    }


    private void loadCategories(int index)
    {
        try {
            DataInputStream stream;
            int count = (stream = new DataInputStream(new ByteArrayInputStream(Utils.readResource(4)))).read();
            if (categoryNames == null) {
                categoryNames = new String[categorySizes.length];
                entryNames = new String[categorySizes.length][];
                detailRows = new String[categorySizes.length][];
                entryTooltips = new String[categorySizes.length][];
                entryLevels = new byte[categorySizes.length][];
                entryData = new int[categorySizes.length][];
            }
            byte category = -1;
            int nextStart = 0;
            // entry advances in the inner loop
            for (int entry = 0; entry < count; ) {
                if (entry % 10 == 0) {
                    updateProgress();
                }
                if (entry == nextStart) {
                    category++;
                    nextStart += categorySizes[category];
                    categoryNames[category] = Utils.labels[category + 108];
                    byte sectionSize = categorySizes[category];
                    entryNames[category] = new String[sectionSize];
                    detailRows[category] = new String[sectionSize];
                    entryTooltips[category] = new String[sectionSize];
                    entryData[category] = new int[sectionSize << 2];
                    entryLevels[category] = new byte[sectionSize];
                }
                byte size = categorySizes[category];
                for (int item = 0; item < size; item++) {
                    entryNames[category][item] = stream.readUTF();
                    if (Settings.upperCase) {
                        entryNames[category][item] = entryNames[category][item].toUpperCase();
                    }
                    entryLevels[category][item] = stream.readByte();
                    stream.readInt();
                    entryData[category][item << 2] = entry;
                    entryData[category][(item << 2) + 1] = stream.readInt();
                    entryData[category][(item << 2) + 2] = stream.readInt();
                    entryData[category][(item << 2) + 3] = stream.readInt();
                    entry++;
                }
            }
            stream.close();
            return;
        } catch (Exception e) {
            return;
        }
    }


    private void enterScreenFiveWithReturn()
    {
        returnRequested = true;
        setState(5);
        requestRepaint();
    }


    private void enterScreenTwoWithReturn()
    {
        returnRequested = true;
        setState(2);
        requestRepaint();
    }


    private void openNameEntry()
    {
        if (clubName == null) {
            clubName = Utils.labels[28];
        }
        setState(1);
        requestRepaint();
    }


    private Profile[] searchPlayers(int resourceIndex, int team, int excludedTeam, int minPrice, int maxPrice, int position, int code, boolean makeVariants)
    {
        Vector vector = new Vector<>();
        // flagged teams are looked up in every resource
        if (team != -1 && (team < 64 && (teamMaskLow & 1L << team) != 0L || team >= 64 && (teamMaskHigh & 1L << team - 64) != 0L)) {
            resourceIndex = -1;
        }
        for (int resource = 0; resource < teamResourceIds.length; resource++) {
            if (resource == resourceIndex || resourceIndex == -1) {
                DataInputStream stream = new DataInputStream(Utils.openResource(teamResourceIds[resource], true));
                try {
                    byte teamIndex = 0;
                    byte lastTeam = -1;
                    short total = stream.readShort();
                    for (int n = 0; n < total; n++) {
                        if (n % 10 == 0) {
                            updateProgress();
                        }
                        short profileCode = stream.readShort();
                        String name = stream.readUTF();
                        if (Settings.upperCase) {
                            name = name.toUpperCase();
                        }
                        Profile profile;
                        (profile = new Profile()).price = stream.readShort();
                        profile.name = name;
                        profile.stats = new byte[12];
                        profile.codes = new int[2];
                        profile.codes[0] = profileCode;
                        byte kind = stream.readByte();
                        byte profileTeam;
                        if ((profileTeam = stream.readByte()) != lastTeam) {
                            lastTeam = profileTeam;
                            teamIndex = 0;
                        } else {
                            teamIndex++;
                        }
                        profile.team = profileTeam;
                        profile.kind = kind;
                        profile.slot = teamIndex;
                        for (int stat = 0; stat < 12; stat++) {
                            profile.stats[stat] = stream.readByte();
                        }
                        // the top bit of the age byte holds the side flag
                        profile.rightSided = (profile.stats[11] >> 6 & 2) != 2;
                        profile.stats[11] = (byte) (profile.stats[11] & 0x3f);
                        prepareProfile(profile);
                        if (makeVariants && (profileTeam == team || team == -1) && profileTeam != profile.team) {
                            Profile source = profile;
                            CalendarScreen owner = this;
                            Profile variant;
                            (variant = new Profile()).stats = new byte[source.stats.length];
                            variant.stats[11] = (byte) (19 + owner.ageOffset);
                            variant.name = varyName(source.name);
                            variant.rightSided = Utils.random(2) == 0;
                            variant.stats[7] = (byte) (source.stats[7] - 10);
                            variant.stats[3] = (byte) (source.stats[3] - 10);
                            variant.stats[4] = (byte) (source.stats[4] - 10);
                            variant.stats[6] = (byte) (source.stats[6] - 10);
                            variant.stats[8] = (byte) (source.stats[8] - 10);
                            variant.stats[5] = (byte) (source.stats[5] - 10);
                            variant.stats[0] = source.stats[0];
                            variant.stats[1] = source.stats[1];
                            profile = variant;
                            variant.team = profileTeam;
                        }
                        if ((profile.team == team || team == -1) && profile.team != excludedTeam && (profile.price & 0xffff) >= minPrice
                                && ((profile.price & 0xffff) <= maxPrice || maxPrice == -1)
                                && (profile.stats[0] >> 4 == position || profile.stats[1] >> 4 == position || position == -1)
                                && (code == -1 || profile.codes[0] == code)) {
                            vector.addElement(profile);
                            if (vector.size() >= 50) {
                                break;
                            }
                        }
                    }
                    stream.close();
                } catch (IOException e) {}
                if (vector.size() >= 50) {
                    break;
                }
            }
        }
        for (int n = 0; n < generatedPlayers.length; n++) {
            Profile profile;
            if ((profile = generatedPlayers[n]) != null && (profile.team == team || team == -1) && profile.team != excludedTeam && (profile.price & 0xffff) >= minPrice
                    && ((profile.price & 0xffff) <= maxPrice || maxPrice == -1)
                    && (profile.stats[0] >> 4 == position || profile.stats[1] >> 4 == position || position == -1) && (code == -1 || profile.codes[0] == code)) {
                vector.addElement(profile);
            }
        }
        Profile[] result = new Profile[vector.size()];
        vector.copyInto(result);
        return result;
    }


    // shifts the initial and swaps up to two vowels to derive a new name
    private static String varyName(String name)
    {
        StringBuffer buffer = new StringBuffer();
        char initial;
        if ((initial = (char) (name.charAt(0) + 10)) > 'Z') {
            initial = (char) (65 + (90 - initial));
        }
        buffer.append(initial);
        buffer.append(' ');
        char[] chars;
        if (name.charAt(1) != ' ') {
            chars = name.toCharArray();
        } else {
            chars = name.substring(1).toCharArray();
        }
        char changes = '\0';
        for (int n = 0; n < chars.length; n++) {
            if (chars[n] == 'A') {
                chars[n] = 'O';
                changes++;
            } else if (chars[n] == 'a') {
                chars[n] = 'o';
                changes++;
            } else if (chars[n] == 'O') {
                chars[n] = 'A';
                changes++;
            } else if (chars[n] == 'o') {
                chars[n] = 'a';
                changes++;
            } else if (chars[n] == 'E') {
                chars[n] = 'I';
                changes++;
            } else if (chars[n] == 'e') {
                chars[n] = 'i';
                changes++;
            } else if (chars[n] == 'I') {
                chars[n] = 'E';
                changes++;
            } else if (chars[n] == 'i') {
                chars[n] = 'e';
                changes++;
            }
            if (changes == '\u0002') {
                break;
            }
        }
        buffer.append(chars);
        if (changes == '\u0001') {
            buffer.append('i');
        }
        return buffer.toString();
    }


    private static void sortBySlot(Profile[] list, int low, int high)
    {
        int start = low;
        int end = high;
        Profile pivot = list[low];
        while (low < high) {
            for (; (list[high] == null || list[high].slot >= pivot.slot) && low < high; high--) {}
            if (low != high) {
                Profile swap = list[low];
                list[low] = list[high];
                list[high] = swap;
                low++;
            }
            for (; (list[low] == null || list[low].slot <= pivot.slot) && low < high; low++) {}
            if (low != high) {
                Profile swap = list[high];
                list[high] = list[low];
                list[low] = swap;
                high--;
            }
        }
        list[low] = pivot;
        int middle = low;
        int left = start;
        int right = end;
        if (left < middle) {
            sortBySlot(list, left, middle - 1);
        }
        if (right > middle) {
            sortBySlot(list, middle + 1, right);
        }
    }


    private static void sortInts(int[] values, int low, int high)
    {
        int start = low;
        int end = high;
        int pivot = values[low];
        while (low < high) {
            for (; values[high] >= pivot && low < high; high--) {}
            if (low != high) {
                int swap = values[low];
                values[low] = values[high];
                values[high] = swap;
                low++;
            }
            for (; values[low] <= pivot && low < high; low++) {}
            if (low != high) {
                int swap = values[high];
                values[high] = values[low];
                values[low] = swap;
                high--;
            }
        }
        values[low] = pivot;
        int middle = low;
        int left = start;
        int right = end;
        if (left < middle) {
            sortInts(values, left, middle - 1);
        }
        if (right > middle) {
            sortInts(values, middle + 1, right);
        }
    }


    private void addOffer(int target, int askedAmount, int type, int offeredAmount, int fee, String name, int role)
    {
        for (int n = 0; n < offers.length / 5; n++) {
            if (offers[n * 5] == -1) {
                offers[n * 5] = role << 16 | type << 12 | currentDay;
                offers[n * 5 + 1] = target;
                offers[n * 5 + 2] = offeredAmount;
                offers[n * 5 + 3] = askedAmount;
                offers[n * 5 + 4] = fee;
                offerNames[n] = name;
                return;
            }
        }
    }


    private void processOffers()
    {
        for (int n = 0; n < offers.length / 5; n++) {
            if (offers[n * 5] != -1) {
                if ((offers[n * 5] >> 12 & 0xf) != 2 || currentDay != (offers[n * 5] & 0xfff) + 3) {
                    if ((offers[n * 5] >> 12 & 0xf) != 1 && (offers[n * 5] >> 12 & 0xf) != 0
                            || currentDay != (offers[n * 5] & 0xfff) + 1) {
                        continue;
                    }
                    int acceptance = offers[n * 5 + 2] * 100 / offers[n * 5 + 3];
                    if ((difficulty & 0xf) < 2 && Utils.random(200) < acceptance) {
                        if ((offers[n * 5] >> 12 & 0xf) != 1) {
                            addMessage(4, 214, currentDay, n, -1, new String[]{offerNames[n], formatMoney(offers[n * 5 + 4])});
                            continue;
                        }
                        if (squadSize >= squad.length) {
                            addMessage(2, 398, currentDay, n, -1, new String[]{offerNames[n]});
                        } else if (money < offers[n * 5 + 4]) {
                            addMessage(2, 217, currentDay, n, -1, new String[]{offerNames[n]});
                        } else {
                            if (offers[n * 5 + 1] > -1) {
                                addMessage(5, 210, currentDay, n, -1, new String[]{offerNames[n]});
                                offers[n * 5] = offers[n * 5] & ~0xffff | 0x2000 | currentDay;
                                continue;
                            }
                            addMessage(5, 211, currentDay, n, -1, new String[]{offerNames[n]});
                            // negative targets encode a squad slot
                            int slot = -offers[n * 5 + 1] - 1;
                            roles[slot] = (byte) (offers[n * 5] >> 16);
                            wages[slot] = (short) offers[n * 5 + 2];
                        }
                    } else if ((offers[n * 5] >> 12 & 0xf) == 1) {
                        addMessage(2, 212, currentDay, n, -1, new String[]{offerNames[n]});
                    } else {
                        addMessage(2, 213, currentDay, n, -1, new String[]{offerNames[n], formatMoney(offers[n * 5 + 4])});
                    }
                }
                clearOffer(n);
            }
        }
    }


    private void signPlayer(int code, boolean youth, int cost, int wage, int role)
    {
        short strengthBefore = squadStrength(squad, squadSize);
        Object previous = null;
        Profile[] found;
        if (youth) {
            (found = new Profile[]{youthPlayers[-code]})[0].slot = squadSize++;
            found[0].team = clubId;
            Profile profile;
            found[0].price = (short) ((profile = found[0]).getRating() * 10);
        } else {
            found = searchPlayers(-1, -1, -1, -1, -1, -1, code, false);
            setAttribute(found[0], 0, (byte) clubId, null);
            setAttribute(found[0], 2, squadSize++, null);
        }
        squad[found[0].slot] = found[0];
        wages[found[0].slot] = (short) wage;
        roles[found[0].slot] = role == -1 ? defaultRole(found[0]) : (byte) role;
        money -= cost;
        totalSpent += cost;
        for (int n = 0; n < training[found[0].slot].length; n++) {
            training[found[0].slot][0] = 0;
            for (int drill = 1; drill < 7; drill++) {
                training[found[0].slot][drill] = 30;
            }
        }
        if (youth) {
            for (int n = 0; n < generatedPlayers.length; n++) {
                if (generatedPlayers[n] == null) {
                    generatedPlayers[n] = found[0];
                    break;
                }
            }
        }
        reputation += (squadStrength(squad, squadSize) - strengthBefore) * 5;
    }
}
