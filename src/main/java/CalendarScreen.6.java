import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public final class CalendarScreen {

  private Utils util;
  public int mode = 1;

  public int screen;
  private int phase;
  private String subtitle = "";
  private short eventIndex;
  public short selectedIndex;
  private boolean dirty;
  private static int farDistance = 400;
  private static int maxLines = 100;
  public byte[] tileData;
  public byte[][] cardData;
  public byte[][] cardSlots;
  public static boolean enabled = false;
  private Sprite clubLogo;
  private int activeCount;
  private static byte[] buffer2;
  private byte mode2;
  private Sprite[] frames;
  public byte[][] cardRaw;
  public byte[][][] cardLevels;
  private int[][] gridValues = null;
  private String[][] cardNames = null;
  private static int[][] cardMeta = null;
  private Profile[] players;
  public short[] cardCosts;
  private byte unitCount;
  private int categoryIndex;
  public byte brightness;
  public int playerId;
  public short endMinute;
  public byte rules;
  public int currentDay;
  private int startDay;
  public Calendar calendar;
  public short exportCost;
  public int alarmTime;
  public Hashtable cache = new Hashtable();
  public int[] cardStats = new int[50];
  public String[] eventNames = new String[10];
  private byte cursor2;
  public short[] cardAttr;
  public byte difficulty;
  private byte[] entryCounts;
  private short[][] boardA;
  private short[][] cardTable;
  private byte gridMode;
  private int fontSize = 7;
  public short[] cellData;
  public short[] cellMarks;
  private static byte[] cacheA;
  private static byte[] cacheB;
  public short posX;
  public short endPos;
  public long knownMask1;
  public long seed;
  private int lastA;
  private int lastB;
  private int contentHeight;
  public Profile[] cityFleet;
  private byte alertLevel;
  private int buffer;
  public byte[] cardTiers;
  public int[] unitFlags;



  /**
   * Removes a unit and closes the gap in every per-unit array. endMinute grows by 5 for each unit
   * of change in sumUnitSizes between the old count and the reduced count.
   */
  private void drawUnit(Profile player, int dest, int amount) {
    short totalSize = sumUnitSizes(players, unitCount);

    // Units with a negative id have no cache entry, so only the live field is set; otherwise
    // saveAttribute also records the state in the cache.
    if (player.ids[0] < 0) {
      player.state = dest;
    } else {
      saveAttribute(player, 0, (byte) dest, null);
    }
    players[player.index] = null;
    // shift the remaining units down by one slot
    for (int i = player.index; i < unitCount - 1; i++) {
      players[i] = players[i+1];
      players[i].index = (byte) i;
      cardCosts[i] = cardCosts[i+1];
      cardTiers[i] = cardTiers[i+1];
      cardRaw[i] = cardRaw[i+1];
      cardLevels[i] = cardLevels[i+1];
      for (int j = 0; j < 4; j++) {
        cardAttr[(i << 2)+j] = cardAttr[((i+1) << 2)+j];
      }
    }
    // Only when the removed unit held the last slot are that slot's defaults restored: cost and
    // tier 0, raw byte 0 set to 0 and bytes 1 to 6 set to 30, all levels -1, type 0 and the other
    // attributes -1.
    if (player.index == unitCount - 1) {
      cardCosts[player.index] = 0;
      cardTiers[player.index] = 0;
      cardRaw[player.index][0] = 0;
      for (int i = 1; i < 7; i++) {
        cardRaw[player.index][i] = 30;
      }
      for (int i = 0; i < cardLevels[player.index].length; i++) {
        for (int j = 0; j < cardLevels[player.index][i].length; j++) {
          cardLevels[player.index][i][j] = -1;
        }
      }
      for (int i = 0; i < 4; i++) {
        if (i == 0) {
          cardAttr[(player.index << 2)+i] = 0;
        } else {
          cardAttr[(player.index << 2)+i] = -1;
        }
      }
    }
    alarmTime+= amount;
    exportCost+= amount;
    unitCount--;
    endMinute+= (sumUnitSizes(players, unitCount)-totalSize)*5;
  }



  private void clearRecord(int slot) {
    cardStats[slot * 5] = -1;
    cardStats[slot * 5+1] = -1;
    cardStats[slot * 5+2] = -1;
    cardStats[slot * 5+3] = -1;
    cardStats[slot * 5+4] = -1;
    eventNames[slot] = null;
  }


  private void setInfo(Profile p, int carry, int amount, int score) {
    cardAttr[(p.index << 2)+1] = (short) carry;
    cardAttr[(p.index << 2)+2] = (short) amount;
    cardAttr[(p.index << 2)+3] = (short) score;
  }


  /**
   * cardAttr keeps 4 shorts per unit: type, then the three values from setInfo. Any index other
   * than 0, 1 or 2 leaves the type as it was.
   */
  private void setType(Profile p, int index) {
    if (index == 1) {
      cardAttr[(p.index << 2)] = 1;
    } else if (index == 0 || index == 0) {
      cardAttr[(p.index << 2)] = 0;
    } else if (index == 2) {
      cardAttr[(p.index << 2)] = 2;
    }
  }


  private void updateCreatures() {
    for (int i = 0; i < cardAttr.length / 4; i++) {
      // Type 1 units get an offer only when nextRandomAbs(10) returns below 1.
      if (Utils.nextRandomAbs(10) < 1 && cardAttr[i << 2] == 1) {
        int setB = 0;
        int loc = 0;
        // A result below 6 keeps the current category; otherwise the set is drawn at random.
        int newSet= (Utils.nextRandomAbs(10) < 6 ? categoryIndex : Utils.nextRandomAbs(entryCounts.length));
        // loc becomes the global number of the set's first entry, the sum of the sizes of all
        // earlier sets.
        for (int j = 0; j < newSet; j++) {
          loc+= cardNames[j].length;
        }
        // Starting at playerId - loc makes the loop below always draw at least once.
        int locInSet = playerId-loc;
        // pick any entry of the set other than the player's own
        while (locInSet+loc == playerId) {
          locInSet = Utils.nextRandomAbs(entryCounts[newSet]);
        }
        int baseX = (cardTable[newSet][locInSet]/100)+Utils.nextRandom(5);
        int newName = (locInSet+loc);
        int power = players[i].power();
        // The high nibble of difficulty counts completed transfers, so offers stop after two.
        if ((difficulty >> 4) < 2 && power > baseX-8 && power < baseX+8) {
          // Uses the low 16 bits of the score plus a random extra of up to a tenth, e.g. 5000
          // gives 5000 + nextRandom(500).
          int bonus = (players[i].score&65535)+Utils.nextRandom((players[i].score&65535)/10);
          // Key layout is unit index from bit 10, entry within the set from bit 3, and set in bits
          // 0 to 2. Example: unit 2, entry 5, set 1 gives 2048 + 40 + 1 = 2089. It only decodes
          // cleanly while set < 8 and entry < 128.
          addListItem(1, 215, currentDay, (i << 10)|((((newName-loc)) << 3))|(newSet), bonus, new String[] {getCityName(newName), players[i].name, formatMoney(bonus, 1000)});
        }
      } else if (cardAttr[(i << 2)] == 2) {
        if (cardAttr[(i << 2)+2] == currentDay) {
          if (cardAttr[(i << 2)+1] != -1) {
            addListItem(5, 198, currentDay, ((cardAttr[(i << 2)+1]) << 16)|(i), cardAttr[(i << 2)+3], new String[] {players[i].name, players[i].name, getCityName(cardAttr[(i << 2)+1])});
            // Adds one to the high nibble and keeps the low nibble, e.g. 0x13 becomes 0x23.
            difficulty = (byte) ((((difficulty >> 4)+1) << 4)|(difficulty&15));
            drawUnit(players[i], cardAttr[(i << 2)+1], cardAttr[(i << 2)+3]);
          } else {
            addListItem(5, 216, currentDay, (cardAttr[(i << 2)+1] << 16)|(i), cardAttr[(i << 2)+3], new String[] {players[i].name});
          }
          cardAttr[(i << 2)] = 0;
          cardAttr[(i << 2)+1]=-1;
          cardAttr[(i << 2)+2] = -1;
          cardAttr[(i << 2)+3] = -1;
        }
      }
    }
  }
  /**
   * In the first season (mode2 == 0) tileData is built from boardA and boardA is released. In
   * later seasons only byte 0 of each 8-byte record is kept.
   */
  private long buildSchedule () {
    if (mode2 == 0) {
      tileData = new byte[cardNames[categoryIndex].length << 3];
      for (int i = 0; i < cardNames[categoryIndex].length; i++) {
        tileData[i << 3] = (byte) boardA[categoryIndex][i];
      }
      boardA = null;
    } else {
      for (int i = 0; i < tileData.length; i++) {
        if (i % 8 == 0) {
          continue;
        }
        tileData[i] = 0;
      }
    }
    CalendarScreen s = this;

    s.cardData = new byte[4][32];
    fillTables(s.cardData, cacheA);
    s.cardSlots = new byte[4][32];
    fillTables(s.cardSlots, cacheB);
    Calendar ds = Calendar.getInstance();
    ds.set(Calendar.YEAR, 2008+s.mode2);
    ds.set(Calendar.MONTH, Calendar.MAY);
    ds.set(Calendar.DAY_OF_MONTH, 1);
    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Setting day 26 - dow always lands on the
    // Wednesday between day 19 and day 25. A month starting on Thursday (5) gives day 21.
    ds.set(Calendar.DAY_OF_MONTH, (4-ds.get(Calendar.DAY_OF_WEEK)+22));

    int days = s.cardNames[s.categoryIndex].length;
    int tickCount = 0;
    // This is a double round robin. With 20 entries it is 38 * 10 = 380 matches.
    int playCount = ((days*2)-2)*(days/2);
    byte[] setArr = new byte[days];
    int indexNumber = playCount;
    // With 16-entry caches each midweek track needs 1 + 2 + 4 routes plus six rounds of 8, which
    // is 55.
    indexNumber+= 55;
    indexNumber+= 55;
    s.cellData = new short[indexNumber << 2];
    s.cellMarks = new short[indexNumber];
    int day = 0;
    indexNumber--;
    // With spacing 28, lastA = -29 allows the first A round on day 0. lastB = -8 holds B back
    // until day 20, or day 6 when the spacing is 14.
    int lastA = -29;
    int countA = 0;
    int lastB = -8;
    int countB = 0;
    int spaceNumber = 28;
    int playDays = days/2;
    int awayNumber = 0;
    if (days < 20) {
      spaceNumber = 14;
      lastA = -15;
      lastB = -8;
    }
    int[] awayCenter = new int[days*2];
    int awayDiff = 1;
    byte[] base = new byte[days];
    int baseInt = 0;
    // random permutation of the entries
    for (int i = 0; i < base.length; i++) {
      int set = Utils.nextRandomAbs(days);
      while ((baseInt & (1<<set)) == 1<<set) {
        set = Utils.nextRandomAbs(days);
      }
      base[i] = (byte) set;
      baseInt = baseInt^(1<<set);
    }

    // fillTables stores values with a stride of 8, so column j is read from byte j << 3.
    byte[][] arrA = new byte[s.cacheA.length >> 2][s.cacheA.length >> 2];
    for (int i = 0; i < s.cacheA.length; i++) {
      arrA[i / 4][i % 4] = s.cardData[i / 4][(i % 4) << 3];
    }
    byte[][] arrB = new byte[s.cacheB.length >> 2][s.cacheB.length >> 2];
    for (int i = 0; i < s.cacheB.length; i++) {
      arrB[i / 4][i % 4] = s.cardSlots[i / 4][(i % 4) << 3];
    }
    // walk backwards one day at a time, filling the schedule from its end
    while (indexNumber > 0) {
      if (day % 10 == 0) {
        flushIfActive();
      }
      switch (ds.get(Calendar.DAY_OF_WEEK)) {
        case 2:
          break;
        case 3:
          break;
        case 4:
          if (day-lastA >= spaceNumber && countA < 9) {
            if (countA == 0) {
              s.setRoute(indexNumber--, 34, day, -1, -1);
              countA++;
              lastA = day;
            } else if (countA == 1) {
              s.setRoute(indexNumber--, 18, day, -1, -1);
              s.setRoute(indexNumber--, 18, day, -1, -1);
              countA++;
              lastA = day;
            } else if (countA == 2) {
              s.setRoute(indexNumber--, 10, day, -1, -1);
              s.setRoute(indexNumber--, 10, day, -1, -1);
              s.setRoute(indexNumber--, 10, day, -1, -1);
              s.setRoute(indexNumber--, 10, day, -1, -1);
              countA++;
              lastA = day;
            } else if (countA >= 3) {
              if (countA == 3) {
                s.posX = (short) day;
              }
              for (int i = 0; i < arrA.length; i++) {
                for (int j = 0; j < arrA[i].length; j++) {
                  // The j++ here reads the pair (j, j+1). The two values are swapped on even
                  // rounds so that the order alternates.
                  byte arrInside = arrA[i][j++];
                  byte arrInside2 = arrA[i][j];
                  if (countA%2 == 0) {
                    arrInside2 = arrInside;
                    arrInside = arrA[i][j];
                  }
                  s.setRoute(indexNumber--, (i << 13)|2, day, arrInside, arrInside2);
                }
                permute(arrA[i]);
              }
              countA++;
              lastA = day;
            }
          }
          break;
        case 5:
          if (day-lastB >= spaceNumber && countB < 9) {
            if (countB == 0) {
              s.setRoute(indexNumber--, 36, day, -1, -1);
              countB++;
              lastB = day;
            } else if (countB == 1) {
              s.setRoute(indexNumber--, 20, day, -1, -1);
              s.setRoute(indexNumber--, 20, day, -1, -1);
              countB++;
              lastB = day;
            } else if (countB == 2) {
              s.setRoute(indexNumber--, 12, day, -1, -1);
              s.setRoute(indexNumber--, 12, day, -1, -1);
              s.setRoute(indexNumber--, 12, day, -1, -1);
              s.setRoute(indexNumber--, 12, day, -1, -1);
              countB++;
              lastB = day;
            } else if (countB >= 3) {
              if (countB == 3) {
                s.endPos = (short) day;
              }
              for (int i = 0; i < arrB.length; i++) {
                for (int j = 0; j < arrB[i].length; j++) {
                  byte arrInside = arrB[i][j++];
                  byte arrInside2 = arrB[i][j];
                  if (countB%2 == 0) {
                    arrInside2 = arrInside;
                    arrInside = arrB[i][j];
                  }
                  s.setRoute(indexNumber--, (i << 13)|4, day, arrInside, arrInside2);
                }
                permute(arrB[i]);
              }
              countB++;
              lastB = day;
            }
          }
          break;
        case 6:
          break;
        case 7:
        case 1:
          // League days fall only on the weekend day equal to fontSize: 7 means Saturday, 1 means
          // Sunday.
          if (s.fontSize == ds.get(Calendar.DAY_OF_WEEK) && playCount >= 1) {
            int start = 0;
            int edgeCase = playDays;
            // With fewer than 16 entries each pairing is spread over three passes: all pairs, then
            // the first half, then the second half. base is not permuted between the last two.
            if (days < 16) {
              if (awayNumber == 1) {
                edgeCase = playDays/2;
              } else if (awayNumber == 2) {
                start = playDays/2;
              }
            }
            for (int i = start; i < edgeCase; i++) {
              int arrInsideA = 0;
              int arrInsideB = 0;
              // Which member of each pair comes first flips every time base is permuted.
              if (awayDiff != 0) {
                arrInsideA = base[i << 1];
                arrInsideB = base[(i << 1)+1];
              } else {
                arrInsideA = base[(i << 1)+1];
                arrInsideB = base[i << 1];
              }
              // The even slot holds opponents met as first and the odd slot opponents met as
              // second. XOR clears the bit again on a repeat meeting.
              awayCenter[arrInsideA << 1] ^= (1 << arrInsideB);
              awayCenter[(arrInsideB << 1) + 1] ^= (1 << arrInsideA);
              ++setArr[arrInsideA];
              ++setArr[arrInsideB];
              // Bits 8 and up of the kind hold the number of pairs on this matchday. cardMeta
              // holds 4 ints per entry.
              s.setRoute(indexNumber--, ((((edgeCase-start)) << 8)|1), day, cardMeta[s.categoryIndex][arrInsideA << 2], cardMeta[s.categoryIndex][arrInsideB << 2]);
              playCount--;
              if (playCount < 1) {
                break;
              }
            }
            int shiftType = 1;
            if (days < 16) {
              if (awayNumber == 0) {
                awayNumber++;
              } else if (awayNumber == 1) {
                shiftType = 0;
                awayNumber++;
              } else if (awayNumber == 2) {
                awayNumber = 0;
              }
            }
            if (shiftType != 0) {
              permute(base);
              awayDiff = (awayDiff == 0 ? 1:0);
            }
          }
          break;
      }

      ds.setTime(new Date(ds.getTime().getTime()-86400000L));

      day++;
    }
    // Moves the start 13 more days back, so the last walked day sits 14 days after start.
    ds.setTime(new Date(ds.getTime().getTime()-(86400000L*13)));
    s.endPos = (short) ((day-1)-s.endPos+14);
    s.posX = (short) ((day-1)-s.posX+14);
    for (int i = 0; i < s.cellData.length >> 2; i++) {
      s.cellMarks[i] = -1;
      // Turns "days walked back" into days after start. Walk day d becomes (day - 1) - d + 14.
      s.cellData[(i << 2)+1] = (short) ((day-1)-s.cellData[(i << 2)+1]+14);
    }
    long start = ds.getTime().getTime();
    if (mode2 == 0) {
      s.calendar.setTime(new Date(start));
    } else {
      // Whole days only: the division truncates any partial day.
      s.currentDay+= ((start-s.calendar.getTime().getTime())/86400000L);
      s.startDay = s.currentDay;
    }


    for (int i = 0; i < unitCount; i++) {
      if (players[i].stats[11] > 40) {
        if (brightness == 0) {
          addListItem(0, 203, s.currentDay, -1, -1, new String[] {players[i].name});
        } else {
          addListItem(0, 201, s.currentDay, -1, -1, new String[] {players[i].name});
        }
      }
    }

    s.unitFlags = new int[23];
    for (int i = 0; i < s.unitFlags.length; i++) {
      s.unitFlags[i] = 0;
      s.unitFlags[i] |= 15;
    }

    activeCount = 0;

    if (mode2 != 0) {
      for (int i = 0; i < unitCount; i++) {
        saveAttribute(players[i], 11, (byte) (players[i].stats[11]+1), null);
        if (players[i].stats[11] > 41) {
          addListItem(5, 202, s.currentDay, -1, -1, new String[] {players[i].name});
          int id = players[i].stats[0] >> 4;
          drawUnit(players[i], -1, 0);
          // drawUnit shifted the next unit into slot i, so that slot is checked again.
          i--;

          int index = -1;
          int maxPow = 0;
          int unitPower;
          if (brightness == 0) {
            for (int j = 0; j < cityFleet.length; j++) {
              if ((cityFleet[j].stats[0] >> 4) == id) {
                if ((unitPower = cityFleet[j].power()) > maxPow) {
                  maxPow = unitPower;
                  index = j;
                }
              }
            }
            spawnMonster(-index, true, 0, getUnitRank(cityFleet[index]), 2);
          }
        }
      }
      for (int i = 0; i < cityFleet.length; i++) {
        cityFleet[i].stats[11]++;
        if (cityFleet[i].stats[11] > 18) {
          // Fleet entries older than 18 are dropped.
          cityFleet[i] = null;
        }
      }
    }

    createRecords();
    setRules();
    if (brightness != 0) {
      tickCountdowns();
    }
    alertLevel = 0;
    eventIndex = -1;
    selectedIndex = -1;
    cursor2 = 14;
    addListItem(0, 189, s.currentDay, -1, -1, null);
    difficulty = 0;
    return start;
  }




  /**
   * Every row takes one entry from each block of 4 in arrB, and across the 4 rows all 16 entries
   * are used exactly once.
   */
  private static void fillTables(byte[][] arr, byte[] arrB) {
    int auxBase = 0;
    for (int i = 0; i < 4; i++) {
      int base = 0;
      for (int j = 0; j < 4; j++) {
        int k = Utils.nextRandomAbs(4);
        while ((base & (1 << k)) != 0) {
          k = Utils.nextRandomAbs(4);
        }
        base|= (1 << k);
        int s = Utils.nextRandomAbs(4);
        while ((auxBase & (1 << ((k << 2)+s))) != 0) {
          s = Utils.nextRandomAbs(4);
        }
        auxBase|= (1 << ((k << 2)+s));
        arr[i][j << 3] = arrB[(k << 2)+s];

      }
    }
  }




  private void setRules() {
    int alert = 0;
    if (mode2 == 0) {
      for (int i = 0; i < tileData.length >> 3; i++) {
        if (tileData[(i << 3)] == playerId) {
          alert = i;
          break;
        }
      }
    } else {
      alert = alertLevel;
    }
    int name = 0;
    int threshhold = cardNames[categoryIndex].length/2;
    // In the first season alert is the player's position in tileData, or 0 if the player is
    // absent. With 20 entries, positions 0 to 9 get rules 4.
    if (alert < threshhold) {
      rules = 4;
      name = 187;
    } else {
      rules = 2;
      name = 188;
    }
    addListItem(0, name, 0, -1, -1, null);
  }

  private int calcPriority() {
    if (mode2 == 9) {
      return -99;
    }
    int l = 0;
    // This local hides the phase field, so the field is never changed here.
    int phase = 0;
    phase+= (alertLevel == 0 ? 2:0);
    if ((rules&4) == 4) {
      phase+= (alertLevel <= cardNames[categoryIndex].length>>1 ? 10:-10);
    }
    if ((rules&2) == 2) {
      phase+= (alertLevel < cardNames[categoryIndex].length-(gridMode&15)-1 ? 10:-10);
    }
    return phase;
  }




  /**
   * Keeps arr[0] fixed and rotates the rest one step along odd indices up, then even indices down.
   * For length 6 the value at 1 moves to 3, then 3 to 5, 5 to 4, 4 to 2, and 2 to 1. Length must
   * be even and at least 4.
   */
  private static void permute(byte[] arr) {
    int part = 2;
    int next = 1;
    byte prev = arr[1];
    while (true) {
      if (next == 2) {
        arr[1] = prev;
        break;
      } else {
        byte hold = arr[next+part];
        arr[next+part] = prev;
        prev = hold;

      }
      next+= part;
      if (next == arr.length-1) {
        part = -1;
      } else if (next == arr.length-2) {
        part = -2;
      }
    }
  }


  /**
   * Each route holds 4 shorts: kind, day, and two values. Arguments are truncated to short.
   */
  private void setRoute(int index, int a, int b, int c, int d) {
    cellData[index << 2] = (short) a;
    cellData[(index << 2)+1] = (short) b;
    cellData[(index << 2)+2] = (short) c;
    cellData[(index << 2)+3] = (short) d;
  }


  private void loadCreature(Profile p) {
    // The "S" entry holds 12 bytes laid out as in saveAttribute, and the "F" entry holds the name.
    if (cache.containsKey(p.ids[0]+"S")) {
      byte[] arr = (byte[]) cache.get(p.ids[0]+"S");
      for (int i = 0; i < arr.length; i++) {
        // -6 marks an attribute that was never overridden
        if (arr[i] != -6) {
          switch (i) {
            case 0:
              p.state = arr[0];
              break;
            case 1:
              p.row = arr[1];
              break;
            case 2:
              p.index = arr[2];
              break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
              p.stats[i] = arr[i];
              break;
            case 10:
              p.score = arr[10];
              break;
          }
        }
      }
    }
    if (cache.containsKey(p.ids[0]+"F")) {
      p.name = (String) cache.get(p.ids[0]+"F");
    }
  }


  private void saveAttribute(Profile p, int carry, byte value, String id) {
    byte[] arr = null;
    // Only units with a non-negative id are cached. Carry values of 100 and above use no byte
    // record.
    if (p.ids[0] > -1 && carry < 100) {
      if (cache.containsKey(p.ids[0]+"S")) {
        arr = (byte[]) cache.get(p.ids[0]+"S");
      } else {
        arr = new byte[12];
        for (int i = 0; i < arr.length; i++) {
          arr[i] = -6;
        }
      }
    }
    switch (carry) {
      case 0:
        if (p.ids[0] > -1) {
          arr[0] = value;
          if (p.state != value) {
            // State changes go to two 64-bit masks: values below 64 go to knownMask1, and 64 to
            // 127 go to seed at bit value - 64.
            if (value < 64) {
              knownMask1|= (1L << value);
            } else {
              seed|= (1L << (value-64));
            }
          }
        }
        p.state = value;
        break;
      case 1:
        p.row = value;
        if (p.ids[0] > -1) {
          arr[1] = value;
        }
        break;
      case 2:
        p.index = value;
        if (p.ids[0] > -1) {
          arr[2] = value;
        }
        break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 11:
        // Stat values outside 0 to 99 are ignored without any change.
        if (value >= 0 && value < 100) {
          p.stats[carry] = value;
          if (p.ids[0] > -1) {
            arr[carry] = value;
          }
        }
        break;
      case 10:
        p.score = value;
        if (p.ids[0] > -1) {
          arr[10] = value;
        }
        break;
      case 102:
        p.name = id;
        if (p.ids[0] > -1) {
          cache.put(p.ids[0]+"F", id);
        }
        break;
    }
    if (p.ids[0] > -1 && carry < 100) {
      cache.put(p.ids[0]+"S", arr);
    }
  }
}
